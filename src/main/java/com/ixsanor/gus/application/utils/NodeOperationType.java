package com.ixsanor.gus.application.utils;

import java.io.Serializable;

/**
 * Enum określający typ analizowanego węzła drzewa
 */
public enum  NodeOperationType  implements Serializable
{
  /**
   * Java serializes enum constants by name, so renaming one breaks stored trees; reordering does
   * not.
   */
  NOP,
  SUM,
  PRODUCT,
  GETVALUE,
  CALL,
  CONDITIONAL,
  AND,
  OR,
  NOT,
  CONSTANT,
  EQ,
  NE,
  GE,
  LE,
  GT,
  LT
}
