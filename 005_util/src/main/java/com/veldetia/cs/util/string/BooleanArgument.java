package com.veldetia.cs.util.string;

import java.util.List;

/**
 * Simple boolean type argument class. BooleanArgument has a flag which turns
 * its value to true if it is the first element of the given argument list.
 */
public class BooleanArgument extends Argument {

    private String desc;

    private boolean value = false;

    /**
     * Creates a BooleanArgument with the given description.
     * 
     * @param flag
     *            the flag which indicates this boolean flag given.
     * @param description
     *            description of this element
     */
    public BooleanArgument(String flag, String description) {
        setFlag(flag);
        this.desc = description;
    }

    public boolean getValue() {
        return value;
    }

    /**
     * Processes the list. If the first element of the given argument list is
     * the flag the value of the BooleanArgument is set true.
     * 
     * @param values
     *            the argument list.
     * @return returns 1 if the list starts with the flag, 0 if not.
     */
    public int parse(List values) {
        // Reads the first element without a size check, so an empty list throws
        // IndexOutOfBoundsException; a non-String first element throws ClassCastException.
        if (matchFlag((String) values.get(0))) {
            // The value is only ever set to true here and is never reset, so a later non-matching
            // parse leaves it true.
            value = true;
            return 1;
        }
        return 0;
    }
    
    public String getUsage() {
        // Usage shows the flag and, when set, "/" and the optional flag, then two tabs and the
        // description, e.g. "  -v/--verbose\t\tdesc".
        StringBuffer toPrint = new StringBuffer("  ");
        toPrint.append(getFlag());
        if (getOptFlag() != null) {
            toPrint.append("/" + getOptFlag());
        }
        toPrint.append("\t\t");
        toPrint.append(desc);
        return toPrint.toString();
    }
}
