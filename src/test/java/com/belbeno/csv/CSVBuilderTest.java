/*
 * Tests CSVBuilder end to end by passing it small annotated bean classes and reading back what
 * reaches a StringWriter. The nested classes each set up one case: column ordering and
 * inheritance, a bean with no annotations, three invalid getter shapes and one getter that throws.
 * Each test checks the exact text written, the exception type or cause, and whether the writer was
 * closed.
 */
package com.belbeno.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSVBuilderTest
{
    /**
     * Records the close instead of closing, so a test can check that buildCSV closed the writer
     * and still read its text afterwards.
     */
    static class ClosingWriter extends StringWriter
    {
        boolean m_closed;

        @Override
        public void close()
        {
            m_closed = true;
        }
    }

    static class Base
    {
        /**
         * The getters are declared in a different sequence from their order values 1, 5 and 10, so
         * the header ID,TEXT,NOTE shows that columns sort by order, not by declaration.
         */
        @CSVColumnMapping(name = "note", order = 10)
        public String getNote()
        {
            return null;
        }

        @CSVColumnMapping(name = "id", order = 1)
        public Integer getId()
        {
            return 7;
        }

        @CSVColumnMapping(name = "text", order = 5)
        public String getText()
        {
            // Holds a comma, so the writer must quote it as "a,b".
            return "a,b";
        }
    }

    /**
     * Adds nothing; it shows that beans of a subclass are accepted when Base.class is passed as
     * the bean class.
     */
    static class Sub extends Base
    {
    }

    static class Plain
    {
        public String getValue()
        {
            return "x";
        }
    }

    static class SameOrder
    {
        @CSVColumnMapping(name = "a", order = 1)
        public String getA()
        {
            return "a";
        }

        @CSVColumnMapping(name = "b", order = 1)
        public String getB()
        {
            return "b";
        }
    }

    static class VoidGetter
    {
        @CSVColumnMapping(name = "a", order = 1)
        public void getA()
        {
        }
    }

    static class ParameterGetter
    {
        @CSVColumnMapping(name = "a", order = 1)
        public String getA(int index)
        {
            return "a";
        }
    }

    static class ThrowingGetter
    {
        /**
         * A shared instance, so the test can assert that this very exception object ends up in the
         * cause chain.
         */
        static final RuntimeException FAILURE = new IllegalStateException("broken");

        @CSVColumnMapping(name = "a", order = 1)
        public String getA()
        {
            throw FAILURE;
        }
    }

    private final CSVBuilder m_builder = new CSVBuilder();

    @Test
    void writesHeaderInOrderMappedThenRowsAndClosesWriter() throws Exception
    {
        ClosingWriter writer = new ClosingWriter();
        m_builder.buildCSV(List.of(new Base(), new Base()), writer, String::toUpperCase);
        // Header names go through String::toUpperCase, then one line per bean follows; the null
        // note gives the empty last field of each row.
        assertEquals("ID,TEXT,NOTE\n7,\"a,b\",\n7,\"a,b\",\n", writer.toString());
        assertTrue(writer.m_closed);
    }

    @Test
    void failedFinalFlushReachesCaller()
    {
        // The StringWriter accepts everything and only flush fails, showing that buildCSV lets
        // that IOException out rather than swallowing it.
        assertThrows(IOException.class, () -> m_builder.buildCSV(List.of(new Base()), new FilterWriter(new StringWriter())
        {
            @Override
            public void flush() throws IOException
            {
                throw new IOException("disk full");
            }
        }, null));
    }

    @Test
    void namedClassTakesSubclassBeans() throws Exception
    {
        StringWriter writer = new StringWriter();
        m_builder.buildCSV(Base.class, List.of(new Sub()), writer, null);
        assertEquals("id,text,note\n7,\"a,b\",\n", writer.toString());
    }

    @Test
    void formatterGetsRawValueAndAnnotationName() throws Exception
    {
        StringWriter writer = new StringWriter();
        m_builder.buildCSV(Base.class, List.of(new Base()), writer, name -> "x" + name,
                (value, name) -> name + ":" + value.getClass().getSimpleName() + ":" + value);
        // The Integer arrives unconverted, the null note arrives as an empty String, the header
        // formatter gets each annotation name, and the formatted value is still quoted when it
        // holds a comma.
        assertEquals("xid,xtext,xnote\nid:Integer:7,\"text:String:a,b\",note:String:\n", writer.toString());
    }

    @Test
    void emptyOrNullBeansWriteNothingWithoutChecks() throws Exception
    {
        // With null or empty beans, even a null writer and a null class pass, so the emptiness
        // check runs before the argument checks.
        m_builder.buildCSV(null, null, null);
        m_builder.buildCSV(null, List.of(), null, null, null);
    }

    @Test
    void nullClassOrWriterIsRefused()
    {
        StringWriter writer = new StringWriter();
        IllegalArgumentException noClass = assertThrows(IllegalArgumentException.class,
                () -> m_builder.buildCSV(null, List.of(new Base()), writer, null));
        assertTrue(noClass.getMessage().contains("annotated bean class definition"));
        // The refusal comes before any output.
        assertEquals("", writer.toString());
        IllegalArgumentException noWriter = assertThrows(IllegalArgumentException.class,
                () -> m_builder.buildCSV(List.of(new Base()), null, null));
        assertTrue(noWriter.getMessage().contains("writer"));
    }

    @Test
    void unrelatedBeanIsRefusedAfterEarlierRows()
    {
        StringWriter writer = new StringWriter();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> m_builder.buildCSV(Base.class, List.of(new Base(), new Plain()), writer, null));
        assertTrue(e.getMessage().contains(Base.class.getName()) && e.getMessage().contains(Plain.class.getName()));
        // Rows already built for earlier beans stay written; the unrelated Plain bean fails only
        // when its turn comes.
        assertEquals("id,text,note\n7,\"a,b\",\n", writer.toString());
    }

    @Test
    void invalidAnnotatedMethodsAreRefused()
    {
        // Duplicate order values, a void getter and a getter with parameters are each refused with
        // CSVProcessingException before any output.
        for (Object bean : List.of(new SameOrder(), new VoidGetter(), new ParameterGetter()))
        {
            StringWriter writer = new StringWriter();
            assertThrows(CSVProcessingException.class,
                    () -> m_builder.buildCSV(List.of(bean), writer, null), bean.getClass().getName());
            assertEquals("", writer.toString(), bean.getClass().getName());
        }
    }

    @Test
    void throwingGetterKeepsCause()
    {
        CSVProcessingException e = assertThrows(CSVProcessingException.class,
                () -> m_builder.buildCSV(List.of(new ThrowingGetter()), new StringWriter(), null));
        // The reflective call's InvocationTargetException is kept as the cause, with the getter's
        // own exception inside it.
        assertSame(ThrowingGetter.FAILURE, assertInstanceOf(InvocationTargetException.class, e.getCause()).getCause());
    }

    @Test
    void classWithoutAnnotationsWritesNothingAndCloses() throws Exception
    {
        ClosingWriter writer = new ClosingWriter();
        m_builder.buildCSV(List.of(new Plain()), writer, null);
        assertEquals("", writer.toString());
        // No annotated getters means no header and no rows, yet the writer is still closed.
        assertTrue(writer.m_closed);
    }
}
