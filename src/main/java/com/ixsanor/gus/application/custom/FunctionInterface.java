package com.ixsanor.gus.application.custom;

/**
 * Funkcja dostarczana z zewnątrz (plik jar w katalogu functions), wywoływana w formułach
 * pod nazwą swojej klasy.
 */
public interface FunctionInterface
{
    Object execute(Object[] args, FunctionRequest request);
}
