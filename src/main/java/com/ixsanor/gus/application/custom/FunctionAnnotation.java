package com.ixsanor.gus.application.custom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Opis funkcji zewnętrznej: typy argumentów i wyniku ("String", "Double", "Boolean").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FunctionAnnotation
{
    String[] argsType();

    String returnType();
}
