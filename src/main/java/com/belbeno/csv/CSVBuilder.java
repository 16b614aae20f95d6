package com.belbeno.csv;

import com.belbeno.contracts.Contracts;
import com.belbeno.lang.Collections;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class CSVBuilder
{
    /**
     * Uses the annotated methods to write a CSV file via the supplied writer. The order of the data
     * written is based on the order property of the @CSVColumnMapping annotation.
     * @param javaBeans The data to write, itself represented as java beans with annotated methods
     * @param writer The writer used to output the CSV data
     * @param mapper A mapping function that takes the name of the column and maps it to another value
     * @throws IOException Thrown if there was a problem writing the CSV data.
     * @throws CSVProcessingException Thrown if the annotated methods cannot be processed.
     */
    public <T> void buildCSV(Collection<T> javaBeans, Writer writer, ICSVColumnNameMapper mapper)
            throws IOException, CSVProcessingException
    {
        if (Collections.isNullOrEmpty(javaBeans))
        {
            return;
        }
        
        // The class of the first element the iterator returns drives column discovery. If that
        // element is a subclass, only the subclass's own annotated methods become columns. Later
        // beans must be assignable to that class.
        buildCSV(javaBeans.iterator().next().getClass(), javaBeans, writer, mapper);
    }

    /**
     * Uses the annotated methods to write the CSV via the supplied writer. The order of the data
     * written is based on the order property of the @CSVColumnMapping annotation.
     * @param clazz The class to use for annotation processing
     * @param javaBeans The data to write, which itself is strongly typed to the supplied class parameter
     * @param writer The writer used to output the CSV data
     * @param nameMapper A mapping function that takes the name of the column and maps it to another value
     * @throws IOException Thrown if there was a problem writing the CSV data.
     * @throws CSVProcessingException Thrown if the annotated methods cannot be processed.
     */
    public <T> void buildCSV(Class<?> clazz, Collection<T> javaBeans, Writer writer, ICSVColumnNameMapper nameMapper)
            throws IOException, CSVProcessingException
    {
        buildCSV(clazz, javaBeans, writer, nameMapper, null);
    }

    /**
     * Uses the annotated methods to write a CSV file via the supplied writer. The order of the data
     * written is based on the order property of the @CSVColumnMapping annotation.
     * @param clazz The class to use for annotation processing
     * @param javaBeans The data to write, which itself is strongly typed to the supplied class parameter
     * @param writer The writer used to output the CSV data
     * @param mapper A mapping function that takes the name of the column and maps it to another value
     * @param valueFormatter An optional formatter that turns a cell value into its output string
     * @throws IOException Thrown if there was a problem writing the CSV data.
     * @throws CSVProcessingException Thrown if there is a preservation order conflict (e.g. one
     * of the annotated methods uses the same order as another) or if a void return method, or
     * a method with parameters is found.
     */
    public <T> void buildCSV(Class<?> clazz, Collection<T> javaBeans, Writer writer,
    		ICSVColumnNameMapper mapper, ICSVColumnValueFormatter valueFormatter)
            throws IOException, CSVProcessingException
    {
        // A null or empty collection writes nothing, not even a header row. It returns before
        // clazz and writer are checked for null.
        if (Collections.isNullOrEmpty(javaBeans))
        {
            return;
        }

        Contracts.nonNullValue(clazz, "annotated bean class definition");
        Contracts.nonNullValue(writer, "writer");
        
        // Try-with-resources closes the caller's writer on every exit, including the early return
        // below and any thrown exception.
        try (CSVWriter csvWriter = new CSVWriter(writer))
        {
	        // getDeclaredMethods returns only methods declared on clazz itself, not inherited
	        // ones, and in no set order. Keying a TreeMap by the order value gives ascending
	        // column order, so gaps such as 1, 5, 10 are allowed.
	        Method[] methods = clazz.getDeclaredMethods();
	
	        TreeMap<Integer, Method> orderedMethodMap = new TreeMap<>();
	        for(Method method : methods)
	        {
	            CSVColumnMapping mapping = method.getAnnotation(CSVColumnMapping.class);
	            if (mapping != null)
	            {
	                Integer order = mapping.order();
	
	                // Two methods with the same order value fail the whole build. Otherwise one
	                // would silently replace the other as a column.
	                if (orderedMethodMap.containsKey(order))
	                {
	                    Method oldMethod = orderedMethodMap.get(order);
	                    throw new CSVProcessingException("Cannot preserve order for "+method.getName()+
	                            " when same order exists on "+oldMethod.getName());
	                }
	                
	                // Each column is read by invoking the method with no arguments, so it must
	                // take no parameters and return a value.
	                if (method.getReturnType().equals(void.class) ||
	                    method.getParameterTypes().length != 0)
	                {
	                    throw new CSVProcessingException("Cannot process beans with methods that " +
	                                                     "return void or take parameters");
	                }
	
	                orderedMethodMap.put(order, method);
	            }
	        }
	
	        // Without annotated methods nothing is written, but the writer is still closed.
	        if (orderedMethodMap.isEmpty())
	        {
	            return;
	        }
	
	        // Write out the column headers
	        Iterator<Method> orderedMethods = orderedMethodMap.values().iterator();
	        while (orderedMethods.hasNext())
	        {
	            Method method = orderedMethods.next();
	            CSVColumnMapping mapping = method.getAnnotation(CSVColumnMapping.class);
	            String columnName = mapping.name();
	            csvWriter.cell(mapper != null ? mapper.mapColumnName(columnName) : columnName);
	        }
	        csvWriter.endRow();
	
	        // Write out the actual data
	        for(T javaBean : javaBeans)
	        {
	            // This is checked per bean, so rows before a mismatching bean have already been
	            // written when the exception is thrown.
	            if (!clazz.isAssignableFrom(javaBean.getClass()))
	            {
	                throw new IllegalArgumentException(
	                    "CSV processing failed: Class is "+clazz.getName()+" but bean class is "+javaBean.getClass().getName());
	            }
	            orderedMethods = orderedMethodMap.values().iterator();
	            while (orderedMethods.hasNext())
	            {
	                Method method = orderedMethods.next();
	                Object result = null;
	                try
	                {
	                    // Any reflective failure, including an exception thrown by the getter
	                    // itself, aborts the build. Rows written earlier remain in the writer.
	                    result = method.invoke(javaBean);
	                }
	                catch (Exception e)
	                {
	                    throw new CSVProcessingException("Could not retrieve java bean value for "+
	                            method.getName(), e);
	                }
	
	                if (result == null)
	                {
	                    // Null values become an empty cell, and the formatter receives "" rather
	                    // than null.
	                    result = "";
	                }
	
	                CSVColumnMapping mapping = method.getAnnotation(CSVColumnMapping.class);
	                String columnName = mapping.name();
	                // The formatter is given the annotation's column name, not the name produced
	                // by the mapper.
	                csvWriter.cell(valueFormatter != null ? valueFormatter.format(result, columnName) : result.toString());
	            }
	            csvWriter.endRow();
	        }
	        // Flushed here, as close only logs a failure, so a lost write reaches the caller.
	        writer.flush();
        }
    }
}
