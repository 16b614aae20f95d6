/*
 * Marks a getter as a CSV column, read by CSVBuilder through reflection.
 */
package com.belbeno.csv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface CSVColumnMapping
{
    public String name();
    /**
     * Unique per class; columns are written in ascending order.
     */
    public int order();
}
