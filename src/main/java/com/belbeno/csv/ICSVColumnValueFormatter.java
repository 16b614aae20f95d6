/*
 * Turns each cell value into text; CSVBuilder passes nulls as empty strings.
 */
package com.belbeno.csv;

public interface ICSVColumnValueFormatter
{
	public String format(Object value, String columnName);
}
