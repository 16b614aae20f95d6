/*
 * Static argument checks for public entry points; each returns quietly on valid input and
 * otherwise throws IllegalArgumentException naming the offending argument.
 */
package com.belbeno.contracts;

/**
 * Argument checks that fail with an IllegalArgumentException.
 */
public final class Contracts
{
    private Contracts()
    {
    }

    /**
     * Refuses a null value.
     * @param value The value to check
     * @param name The name of the value, used in the exception message
     * @throws IllegalArgumentException Thrown if the value is null.
     */
    public static void nonNullValue(Object value, String name)
    {
        if (value == null)
        {
            // For example, the name "writer" gives the message "writer must not be null".
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
