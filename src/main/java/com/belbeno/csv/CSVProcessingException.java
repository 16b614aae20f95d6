/*
 * Checked error for invalid column annotations or a getter that fails when invoked.
 */
package com.belbeno.csv;

public class CSVProcessingException extends Exception
{
    public CSVProcessingException(String message)
    {
        super(message);
    }
    public CSVProcessingException(String message, Exception e)
    {
        super(message, e);
    }
}
