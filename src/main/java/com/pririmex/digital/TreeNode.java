package com.pririmex.digital;

/**
 * Plain data holder for an action set's logic tree; nothing reads its members.
 */
class TreeNode
{
}
