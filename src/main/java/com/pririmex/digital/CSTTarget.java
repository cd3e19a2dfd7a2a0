package com.pririmex.digital;

/**
 * Holds a single original URL origin string for a target.
 */
class CSTTarget
{
  String OriginalURLOrigin;
}
