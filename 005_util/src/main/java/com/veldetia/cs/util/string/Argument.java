package com.veldetia.cs.util.string;

import java.io.PrintWriter;
import java.util.List;

/**
 * Base class to process one <code>java.util.List</code> argument. Command line
 * or configuration arguments are represented by a <code>java.util.List</code>.
 * This can be processed by an argument.
 */
public abstract class Argument {

    private String flag;

    private String optFlag;

    /**
     * Parses the argument.
     * 
     * @param values
     *            processes this <code>java.util.List</code> from the begining.
     * @return return number of processed values from the begining of the
     *         <code>List</code>.
     */
    public abstract int parse(List values);
    
    /**
     * Prints exactly the text of getUsage() followed by a line separator.
     */
    public void printUsage(PrintWriter out) {
        out.println(getUsage());
    }

    public abstract String getUsage();

    protected void setFlag(String flag) {
        this.flag = flag;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * Sets an optional flag.
     *
     * @param flag the flag.
     */
    public void setOptFlag(String flag) {
        this.optFlag = flag;
    }

    /**
     * Gets the optional flag.
     *
     * @return the optional flag.
     */
    public String getOptFlag() {
        return optFlag;
    }

    /**
     * Convenient <code>toString</code> implementation with the getUsage()
     * member.
     * 
     * @return the usage string returned by getUsage().
     */
    public String toString() {
        return getUsage();
    }

    /**
     * Matches the flag or the optional flag with the given String
     * 
     * @param flag
     *            the flag to match
     * @return returns true if the flag or the optional flag equals the
     *         string, otherwise false.
     */
    protected boolean matchFlag(String flag) {
        // Guards the equals calls below; this.flag and optFlag may themselves be null and are only
        // ever used as the equals argument.
        if (flag == null) {
            return false;
        }
        // A match on either the flag or the optional flag is enough; a null flag never matches, so
        // an argument without flags matches nothing.
        if (!flag.equals(this.flag) && !flag.equals(optFlag)) {
            return false;
        }

        return true;
    }
}
