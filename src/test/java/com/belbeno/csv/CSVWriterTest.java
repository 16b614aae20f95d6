/*
 * Tests CSVWriter directly: how cell and endRow chain into delimited, escaped text, how long cells
 * are cut, and that close reports a failing underlying close on System.err instead of throwing.
 */
package com.belbeno.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class CSVWriterTest
{
    @Test
    void writesDelimitedEscapedCells() throws Exception
    {
        StringWriter writer = new StringWriter();
        new CSVWriter(writer).cell("a").cell(null).cell("").cell("x\"y").endRow().cell("two\nlines").cell("b").endRow();
        // Null and the empty string both give empty cells; a quote is doubled and a newline forces
        // quoting, while plain cells stay bare.
        assertEquals("a,,,\"x\"\"y\"\n\"two\nlines\",b\n", writer.toString());
    }

    @Test
    void longCellIsCutToLimitIncludingEscapes() throws Exception
    {
        StringWriter plain = new StringWriter();
        new CSVWriter(plain).cell("a".repeat(CSVWriter.CELL_CHARACTER_LIMIT + 1));
        assertEquals("a".repeat(CSVWriter.CELL_CHARACTER_LIMIT), plain.toString());

        StringWriter quoted = new StringWriter();
        new CSVWriter(quoted).cell("\"".repeat(10) + "a".repeat(CSVWriter.CELL_CHARACTER_LIMIT));
        // The cut applies after escaping: the opening quote and the ten doubled quotes use 21
        // characters of the limit.
        assertEquals(CSVWriter.CELL_CHARACTER_LIMIT, quoted.toString().length());
        assertTrue(quoted.toString().startsWith("\"" + "\"\"".repeat(10) + "a"));
    }

    @Test
    void closeLogsCauseWithoutThrowingWhenWriterCloseFails()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is swapped for a buffer and restored in finally, so later tests keep the real
        // stream.
        System.setErr(new PrintStream(log, true));
        try
        {
            new CSVWriter(new StringWriter()
            {
                @Override
                public void close() throws IOException
                {
                    throw new IOException("disk gone");
                }
            }).close();
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("disk gone"));
    }
}
