package com.pririmex.digital;

/**
 * Groups one action set's target, survey and action-set ids, creative, and logic tree.
 */
class CSTActionSet
{
  CSTTarget Target;
  String SurveyID;
  String ActionSetID;
  CSTCreative Creative;
  TreeNode LogicTree;
}
