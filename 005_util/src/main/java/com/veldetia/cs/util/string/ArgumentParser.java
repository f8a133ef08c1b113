package com.veldetia.cs.util.string;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Hands command line arguments to the registered <code>Argument</code>s and
 * collects the values that none of them processed.
 */
public class ArgumentParser {

    private List arguments = new LinkedList();

    /**
     * Registers an argument; arguments are offered the values in the order
     * they were added.
     * 
     * @param argument
     *            the argument to register.
     */
    public void addArgument(Argument argument) {
        arguments.add(argument);
    }

    /**
     * Parses the given values. The remaining values are offered to each
     * argument, which takes the number of values it processed from the
     * front; a value that no argument takes is a positional value.
     * 
     * @param args
     *            the command line arguments.
     * @return the positional values in their original order.
     */
    public List parse(String[] args) {
        List values = new LinkedList(Arrays.asList(args));
        List extra = new LinkedList();
        while (!values.isEmpty()) {
            int processed = 0;
            for (Iterator i = arguments.iterator(); i.hasNext() && !values.isEmpty();) {
                int count = ((Argument) i.next()).parse(values);
                values.subList(0, count).clear();
                processed += count;
            }
            if (processed == 0) {
                extra.add(values.remove(0));
            }
        }
        return extra;
    }
}
