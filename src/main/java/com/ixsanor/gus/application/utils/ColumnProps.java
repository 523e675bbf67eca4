/*
 * Plain holder of a section column's layout settings, with public fields that callers set
 * directly; an untouched instance keeps the defaults shown, with both name and number on.
 */
package com.ixsanor.gus.application.utils;

/**
 * Klasa właściwości kolumny sekcji
 */
public class ColumnProps
{
  public int     width       = 300;
  public String  header      = "";
  public boolean name        = true;
  public int     nameWidth   = 150;
  public int     namePercent = 50;
  public String  nameHeader  = "";
  public boolean num         = true;
  public int     numWidth    = 30;
  public int     numPercent  = 10;
  public String  numHeader   = "";
  public int     valueWidth  = 120;
}
