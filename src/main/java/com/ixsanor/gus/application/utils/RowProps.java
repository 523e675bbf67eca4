/*
 * Holds the height of a section row, 28 by default.
 */
package com.ixsanor.gus.application.utils;

/**
 * Klasa właściwości wiersza sekcji
 */
public class RowProps
{
  public int height = 28;

  public RowProps()
  {
  }
  public RowProps(int height)
  {
    this.height = height;
  }
}
