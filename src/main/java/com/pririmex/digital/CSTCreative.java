package com.pririmex.digital;

/**
 * Identifies a creative by its ID, revision and type strings.
 */
class CSTCreative
{
  String ID;
  String Revision;
  String Type;
}
