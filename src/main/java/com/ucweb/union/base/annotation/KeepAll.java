package com.ucweb.union.base.annotation;

/**
 * Marks a class whose members must be kept as they are, such as a JavaScript interface.
 */
public @interface KeepAll {
}
