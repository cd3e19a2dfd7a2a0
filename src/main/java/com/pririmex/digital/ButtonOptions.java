/*
 * Holds a button's display strings and its action. clone makes a shallow field-by-field copy,
 * which is enough because every field is an immutable String.
 */
package com.pririmex.digital;

class ButtonOptions implements Cloneable
{
  String Text;
  String Color;
  String BackgroundColor;
  String BorderColor;
  String Action;

  @Override
  public ButtonOptions clone()
  {
    try
    {
      return (ButtonOptions) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new AssertionError();
    }
  }
}
