package com.veldetia.cs.util.string;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* StringUtil contains useful static methods for string manipulation.
 */
public class StringUtil {

    /**
     * Creates an array of Strings from <code>str</code> by cutting it to
     * smaller parts using <code>separator</code> as separator token(s).
     * Separator won't be included in the results.
     * 
     * @param str
     *            the string to be cut
     * @param separator
     *            the separator string
     * @return <code>null</code> if <code>str == null || separator == null</code>,
     *         the created array separated by <code>separator</code> if data
     *         is consistent.
     */
    public static String[] split(String str , String separator) {
        return split(str, separator, false);
    }

    public static String[] split(String str , String separator, boolean ignoreWhitespace) {
        if (str == null || separator == null) {
            return null;
        }

        // A single character separator is split by the char version, which keeps empty tokens;
        // longer separators act as a set of delimiter characters through StringTokenizer, which
        // drops empty tokens.
        if (separator.length() == 1) {
            return split(str, separator.charAt(0), ignoreWhitespace);
        }

        StringTokenizer st = new StringTokenizer(str, separator);
        if (st == null) {
            return null;
        }

        // The array is sized from countTokens, which matches the loop count since the string and
        // delimiters do not change.
        String[] strArray = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            try{
                if (ignoreWhitespace) {
                    strArray[i++] = st.nextToken().trim();
                } else {
                    strArray[i++] = st.nextToken();
                }
            } catch(NoSuchElementException nsee) {
                return null;
            }
        }

        return strArray;
    }

    /**
     * Creates an array of Strings from <code>str</code> by cutting it to
     * smaller parts using <code>separator</code> as a separator token.
     * Separator won't be included in the results.
     * 
     * @param str
     *            the string to be cut
     * @param separator
     *            the separator character
     * @return <code>null</code> if <code>str == null</code>, the created
     *         array separated by <code>separator</code> if data is
     *         consistent.
     */
    public static String[] split(String str, char separator) {
        return split(str, separator, false);
    }
    
    /**
     * Creates an array of Strings from <code>str</code> by cutting it to
     * smaller parts using <code>separator</code> as a separator token.
     * Separator won't be included in the results.
     * 
     * @param str
     *            the string to be cut
     * @param separator
     *            the separator character
     * @param ignoreWhitespace
     *            ignores any trailing and leading spaces/tabs around the
     *            atoms
     * @return <code>null</code> if <code>str == null</code>, the created
     *         array separated by <code>separator</code> if data is
     *         consistent.
     */
    public static String[] split(String str, char separator, boolean ignoreWhitespace) {
        if (str == null) {
            return null;
        }
        
        ArrayList list = new ArrayList();
        int startPos = 0;
        int index = 0;
        // Every separator yields a token, so ",a," gives "", "a" and "".
        while (-1 != (index = str.indexOf(separator, startPos))) {
            String token = str.substring(startPos, index);

            if(ignoreWhitespace) {
                token = token.trim();
            }

            list.add(token);
            startPos = index + 1;
        }
        
        // The text after the last separator is always added, so the result has at least one
        // element; "" gives one empty string.
        String token = str.substring(startPos);
        
        if(ignoreWhitespace) {
            token = token.trim();
        }

        list.add(token);

        String[] strArray = new String[list.size()];
        
        System.arraycopy(list.toArray(), 0, strArray, 0, strArray.length);
        
        return strArray;
    }

    /**
     * The "<code>join</code>" is used to concatenate arrays of Strings. It
     * returns a string of all the elements of the array separated by the given
     * separator. It is the reverse of "<code>split</code>". For example
     * "<code>split("1,2",",")</code>" gives you an array with 2 elements
     * (which are "<code>1</code>" and "<code>2</code>"), and
     * "<code>join(array,",")</code>" gives you "<code>1,2</code>").
     * 
     * @param  strArray   the array to be joined.
     * @param  separator  the separator. If zero length string is given, nothing
     *                    will be inserted between the array elements.
     * @return            The elements of the array, joined together into one
     *                    string separated with the given separator.
     *                    Returns <code>null</code> if either one of arguments is <code>null</code>.
     */
    public static final String join(String[] strArray , String separator) {
        if (strArray == null || separator == null) {
            return null;
        } else if (strArray.length == 0) {
            return "";
        } else {
            // The buffer size is only a starting capacity; longer results still grow the buffer.
            StringBuffer retval = new StringBuffer(1024);

            for (int i = 0; i < strArray.length - 1; i++) {
                retval.append(strArray[i]).append(separator);
            }

            // The last element is appended without a separator; null elements are written as
            // "null".
            retval.append(strArray[strArray.length - 1]);

            return retval.toString();
        }
    }

    /**
     * The "<code>join</code>" is used to concatenate arrays of objects. It
     * returns a string of all the elements of the array separated by the given
     * separator. It is the reverse of "<code>split</code>". For example
     * "<code>split("1,2",",")</code>" gives you an array with 2 elements
     * (which are "<code>1</code>" and "<code>2</code>"), and
     * "<code>join(array,",")</code>" gives you "<code>1,2</code>").
     * 
     * @param  objArray   the array to be joined.
     * @param  separator  the separator. If zero length string is given, nothing
     *                    will be inserted between the array elements.
     * @return            The elements of the array, joined together into one
     *                    string separated with the given separator.
     *                    Returns <code>null</code> if either one of arguments is <code>null</code>.
     */
    public static final String join(Object[] objArray , String separator) {
        if (objArray == null || separator == null) {
            return null;
        } else if (objArray.length == 0) {
            return "";
        } else {
            StringBuffer retval = new StringBuffer(1024);

            for (int i = 0; i < objArray.length - 1; i++) {
                retval.append(objArray[i]).append(separator);
            }

            retval.append(objArray[objArray.length - 1]);

            return retval.toString();
        }
    }



    /**
     * Formats Strings in a printf like way. Only the string type is supported:
     * <code>%[-][&lt;|&gt;][0][length]s</code>, where '-' justifies left, '&lt;'
     * and '&gt;' truncate too long values from the left or the right, '0' pads
     * with zeroes and <code>length</code> is the minimal length. "%%" stands
     * for a single '%'. Missing arguments are formatted as empty strings.
     *
     * @param format String to be formated by this format
     * @param args arguments for the format string
     * @return the formated String
     */
    public static String printf(String format, Object args[])
        throws InvalidFormatException
    {
        // A null format is rejected as IllegalArgumentException rather than
        // InvalidFormatException.
        if (format == null)
            throw new IllegalArgumentException("Format string is null");

        try {
            FormatString fs = new FormatString(format);
            return printf(fs, args);
        } catch (InvalidFormatException e) {
            // Format errors are rethrown unchanged.
            throw e;
        } catch (Exception e) {
            throw new InvalidFormatException(e.getMessage());
        }
    }

    /**
     * Formats the arguments with the given parsed format.
     *
     * @param format the parsed format
     * @param args arguments for the format string
     * @return the formated String
     */
    public static String printf(FormatString format, Object[] args) {
        // A null args array is allowed and formats every specifier as an empty string.
        if (format == null) {
            throw new IllegalArgumentException("Format is null");
        }

        return format.format(args);
    }

    /*
      This  very useful utility for  testing purposes!
     */
    public static void main(String[] args) {

        // Shows the char and string separator versions with and without trimming on the same
        // input.
        String[] strs = StringUtil.split(" a ,ab , abc", ',', true);
        for (int i = 0; i < strs.length; i++) {
           System.out.println("Token "+i+": \""+strs[i]+"\"");
        }
        strs = StringUtil.split(" a ,ab , abc", ',', false);
        for (int i = 0; i < strs.length; i++) {
           System.out.println("Token "+i+": \""+strs[i]+"\"");
        }

        strs = StringUtil.split(" a ,ab , abc", ",", true);

        for (int i = 0; i < strs.length; i++) {
           System.out.println("Token "+i+": \""+strs[i]+"\"");
        }
        strs = StringUtil.split(" a ,ab , abc", ",", false);

        for (int i = 0; i < strs.length; i++) {
           System.out.println("Token "+i+": \""+strs[i]+"\"");
        }
    }
}
