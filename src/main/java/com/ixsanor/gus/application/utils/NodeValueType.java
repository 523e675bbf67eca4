package com.ixsanor.gus.application.utils;

import java.io.Serializable;

/**
 * Enum określający typ wartości węzła drzewa
 */
public enum NodeValueType implements Serializable
{
  /**
   * Serialized by constant name; renaming breaks previously stored values.
   */
  NONE,
  BOOLEAN,
  DOUBLE,
  STRING,
  CHOICE
}
