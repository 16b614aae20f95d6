package com.belbeno.csv;

import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CSV Writer which processes strings, escaping any values that need it.
 */
public class CSVWriter implements AutoCloseable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CSVWriter.class);
	
	static final int CELL_CHARACTER_LIMIT = 16000;

    static final char CELL_DELIMITER = ',';

    private static final char NEWLINE = '\n';

    public CSVWriter(Writer writer)
    {
        m_writer = Objects.requireNonNull(writer, "The writer must not be null.");
    }

    /**
     * Writes a single escaped cell, truncated so that the escaped value fits the cell limit.
     */
    public CSVWriter cell(String value) throws IOException
    {
        // A delimiter goes before every cell except the first in a row, so null or empty cells
        // still keep their column position.
        if (m_previousCell)
        {
            m_writer.write(CELL_DELIMITER);
        }
        
        // Null or empty values write nothing between the delimiters, not even quotes.
        if (value != null && !value.isEmpty())
        {
            String trimmedValue = value;
            if (value.length() > CELL_CHARACTER_LIMIT)
            {
                trimmedValue = value.substring(0, CELL_CHARACTER_LIMIT);
            }

            String escapedValue = StringEscapeUtils.escapeCsv(trimmedValue);
            // Escaping can add wrapping quotes and double embedded quotes. For example, 16000
            // characters containing 10 quotes escape to 16012. Cutting 12 characters gives 15988
            // characters, whose escaped form is at most 16000.
            if (escapedValue.length() > CELL_CHARACTER_LIMIT)
            {
                int nonEscapedLength = trimmedValue.length();
                int escapeCharacters = escapedValue.length() - nonEscapedLength;
                
                int newLength = CELL_CHARACTER_LIMIT - escapeCharacters;
                String newValue = trimmedValue.substring(0, newLength);

                m_writer.write(StringEscapeUtils.escapeCsv(newValue));
            }
            else
            {
                m_writer.write(StringEscapeUtils.escapeCsv(trimmedValue));
            }
        }

        // This is set even for empty cells, so the next cell is still preceded by a delimiter.
        m_previousCell = true;
        return this;
    }

    public CSVWriter endRow() throws IOException
    {
        // Rows end with a bare '\n', not "\r\n".
        m_writer.write(NEWLINE);
        m_previousCell = false;
        return this;
    }

	/**
	 * IOException from close is only logged with its cause, so callers never see a failed close.
	 * Callers that must know the output is complete flush the writer before closing it.
	 */
	@Override
	public void close()
	{
		// Log but do not throw a wrapped exception here.
		try
		{
			m_writer.close();
		}
		catch (IOException e)
		{
			LOGGER.warn("Error closing CSV writer, contents may not have been properly flushed to disk.", e);
		}
	}

	private Writer m_writer;

    private boolean m_previousCell = false;
}
