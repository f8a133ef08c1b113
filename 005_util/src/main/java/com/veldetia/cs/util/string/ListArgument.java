package com.veldetia.cs.util.string;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>ListArgument</code> type argument processes the current
 * <code>java.util.List</code> from the begining to its end. A
 * <code>java.util.List</code> is representing an arguments and its parameters.
 */
public class ListArgument extends Argument {

    private String desc;

    /**
     * Holds the immutable empty list until parse is called.
     */
    private List value = Collections.EMPTY_LIST;

    /**
     * Creates a ListArgument with the given description.
     * 
     * @param desc
     *            description of this element
     */
    public ListArgument(String desc) {
        this.desc = desc;
    }

    public List getValue() {
        return value;
    }

    /**
     * Processes the list. Stores a copy of the whole given list as the
     * value of this argument.
     * 
     * @param values
     *            the argument list.
     * @return returns the size of the given list.
     */
    public int parse(List values) {
        // Copies the list so later changes to the caller's list do not change the stored value.
        value = new LinkedList(values);
        // Consumes every element, so this should be the last argument processed.
        return values.size();
    }

    public String getUsage() {
        StringBuffer toPrint = new StringBuffer("  ");
        // Shows a generic item placeholder since a ListArgument has no flag.
        toPrint.append("<item1> <item2> ...");
        toPrint.append("\t");
        toPrint.append(desc);
        return toPrint.toString();
    }
}
