/*
 * Static helper that treats a null collection like an empty one, so callers need no separate null
 * check.
 */
package com.belbeno.lang;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class Collections
{
    private Collections()
    {
    }

    /**
     * Tells whether a collection holds nothing.
     * @param collection The collection to check, which may be null
     * @return true if the collection is null or empty, false otherwise
     */
    public static boolean isNullOrEmpty(Collection<?> collection)
    {
        // The || short-circuit keeps isEmpty from being called on null.
        return collection == null || collection.isEmpty();
    }
}
