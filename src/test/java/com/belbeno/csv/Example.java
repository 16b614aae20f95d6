/*
 * Runnable example that builds CSV from two Person beans into a StringWriter and prints the text.
 * With a null header formatter, the header uses the annotation names as given, name then age by
 * order.
 */
package com.belbeno.csv;

import java.io.StringWriter;
import java.util.List;

/**
 * The README's example: writes two beans as CSV and prints it.
 */
public class Example
{
    /**
     * A bean whose annotated getters become the CSV columns.
     */
    public static class Person
    {
        public Person(String name, int age)
        {
            m_name = name;
            m_age = age;
        }

        @CSVColumnMapping(name = "name", order = 1)
        public String getName()
        {
            return m_name;
        }

        @CSVColumnMapping(name = "age", order = 2)
        public int getAge()
        {
            return m_age;
        }

        private final String m_name;

        private final int m_age;
    }

    /**
     * Prints the CSV of two people.
     * @param args Not used
     * @throws Exception Thrown if the CSV cannot be built.
     */
    public static void main(String[] args) throws Exception
    {
        StringWriter writer = new StringWriter();
        // "Smith, John" holds a comma, so it comes out quoted; the int age is written through its
        // getter like any other column.
        new CSVBuilder().buildCSV(List.of(new Person("Ada", 36), new Person("Smith, John", 41)), writer, null);
        System.out.print(writer);
    }
}
