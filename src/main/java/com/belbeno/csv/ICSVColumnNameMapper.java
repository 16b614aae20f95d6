package com.belbeno.csv;

/**
 * An interface that allows mapping of the name of a column to another value. Used in CSVBuilder to
 * allow the display name to be escaped or changed.
 */
public interface ICSVColumnNameMapper
{
    /**
     * Maps the column name to the output name.
     * @param columnName The actual name of the column
     * @return The string to output instead of the actual column name
     */
    public String mapColumnName(String columnName);
}
