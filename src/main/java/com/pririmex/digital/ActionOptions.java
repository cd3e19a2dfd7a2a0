/*
 * Stores the action-set sample rate as text. The getter returns 0.0 when it is unset; otherwise it
 * parses the text, which throws NumberFormatException if the text is not numeric.
 */
package com.pririmex.digital;

class ActionOptions
{
  private String actionSetSampleRate;

  Double getActionSetSampleRate()
  {
    if (actionSetSampleRate == null)
    {
      return 0.0;
    }
    else
    {
      return Double.parseDouble(actionSetSampleRate);
    }
  }
}
