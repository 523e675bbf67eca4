/*
 * Plain holder of a field row's layout in a section; its public fields start at the defaults
 * shown.
 */
package com.ixsanor.gus.application.utils;

/**
 * Klasa właściwości pozycji pola w sekcji
 */
public class FieldProps
{
  public int     fieldWidth  = 300;
  public int     fieldHeight = 28;
  public boolean skip        = false;
  public boolean nameYes     = true;
  public boolean numYes      = true;
  public int     nameWidth   = 150;
  public int     numWidth    = 30;
}
