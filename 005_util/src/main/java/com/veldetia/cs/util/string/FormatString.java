/*
 * Parses a printf-like format string once into a list of literal text pieces and argument
 * specifiers, then formats value arrays against that list. The constructor runs parse, which
 * splits at each '%' and hands the text after it to a FormatStringArg that reads flags, width and
 * the 's' type and returns the index where literal text resumes. format walks the list in order,
 * appending literals unchanged and letting each specifier render the next value into one shared
 * buffer, so a parsed instance can be reused for many calls.
 */
package com.veldetia.cs.util.string;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormatString {

    /**
     * Holds String literals and FormatStringArg specifiers in source order; parse is the only
     * writer.
     */
    private List tokens = new ArrayList();

    public FormatString(String format)
            throws InvalidFormatException {

        parse(format);
    }

    private void parse(String format)
            throws InvalidFormatException {

        int begin = 0;
        int oldBegin = 0;
        // oldBegin is the start of unread text, and -1 ends the loop.
        while (oldBegin >= 0) {
            begin = format.indexOf('%', oldBegin);
            // With no more '%', the rest of the string, possibly empty, becomes the final literal.
            if (begin == -1) {
                tokens.add(format.substring(oldBegin));
                oldBegin = -1;
                continue;
            }

            // "%%" keeps one '%': for "a%%b" the literal "a%" is added and scanning resumes at
            // 'b', while a trailing "%%" ends parsing without an empty tail literal.
            if (format.length() > begin+1 && format.charAt(begin+1) == '%') {
                tokens.add(format.substring(oldBegin, begin+1));
                if (format.length() > begin+2) {
                    oldBegin = begin + 2;
                } else {
                    oldBegin = -1;
                }
                continue;
            }

            tokens.add(format.substring(oldBegin, begin));
            FormatStringArg arg = new FormatStringArg();
            // The specifier returns the index just after its 's'; if that equals the length, the
            // next round adds an empty tail literal.
            oldBegin = arg.parse(format, begin+1);
            tokens.add(arg);
        }
    }

    /**
     * Each specifier takes the next value in order; surplus values are ignored, and a null array
     * or too few values give empty strings.
     */
    String format(Object[] values) {
        StringBuffer buff = new StringBuffer(1024);
        int valueIndex = 0;
        Iterator iter = this.tokens.iterator();
        while (iter.hasNext()) {
            Object token = iter.next();
            if (token instanceof String) {
                buff.append(token.toString());
                continue;
            }

            FormatStringArg arg = (FormatStringArg)token;
            Object value;
            if (values != null && valueIndex < values.length) {
                value = values[valueIndex];
                valueIndex++;
            } else {
                value = "";
            }
            arg.format(value, buff);
        }
        return buff.toString();
    }

    /**
     * Settings of one "%[-][<|>][0][width]s" specifier, filled by parse and applied by format; the
     * flags are only recognised in that order.
     */
    class FormatStringArg {

        private static final int STRING_TYPE = 0;
        private static final int TRUNCATE_NO = 0;
        private static final int TRUNCATE_LEFT = 1;
        private static final int TRUNCATE_RIGHT = 2;

        private int type = -1;
        private boolean justifyLeft;
        private boolean zeroPadding;
        private int length;
        private int truncateType = TRUNCATE_NO;

        int parse(String format, int index)
                throws InvalidFormatException {

            try {
                char next;
                // [-]
                if (format.charAt(index) == '-') {
                    this.justifyLeft = true;
                    index++;
                }

                // [<>]
                if (format.charAt(index) == '<') {
                    this.truncateType = TRUNCATE_LEFT;
                    index++;
                } else if (format.charAt(index) == '>') {
                    this.truncateType = TRUNCATE_RIGHT;
                    index++;
                }


                // [0]
                next = format.charAt(index);
                if (next == '0') {
                    this.zeroPadding = true;
                    index++;
                    next = format.charAt(index);
                }

                // [1-9]*
                int lengthStart = index;
                // The first width digit must be 1-9 because a leading '0' was already taken as the
                // padding flag; later digits may be 0-9, so "%010s" means zero padding with width
                // 10.
                char min = '1';
                while (next >= min && next <= '9') {
                    index++;
                    try {
                        next = format.charAt(index);
                        min = '0';
                    } catch (IndexOutOfBoundsException e) {
                        throw new InvalidFormatException("Type not defined");
                    }
                }
                if (index > lengthStart) {
                    this.length = Integer.parseInt(format.substring(lengthStart, index));
                }

                // s
                if (format.charAt(index) != 's') {
                    throw new InvalidFormatException("Invalid type [" + format.charAt(index) + "]");
                }
                this.type = STRING_TYPE;
                index++;

                return index;

            } catch (IndexOutOfBoundsException e) {
                if (this.type >= 0)
                    return -1;
                else
                    throw new InvalidFormatException("Type not defined");
            }
        }

        void format(Object arg, StringBuffer buff) {

            // A null value formats as an empty string, like a missing one.
            String argStr = (arg == null) ? "" : arg.toString();
            // Width 0 means no width was given, and the value is appended unchanged.
            if (length > 0) {
                int sub = length - argStr.length();
                // When the value is too long, '>' keeps the first width characters and '<' the
                // last, so width 3 turns "abcdef" into "abc" or "def"; without either flag the
                // whole value is kept.
                if (sub < 0) {
                    if (this.truncateType == TRUNCATE_RIGHT) {
                        argStr = argStr.substring(0, length);
                    } else if (this.truncateType == TRUNCATE_LEFT) {
                        argStr = argStr.substring(argStr.length()-length);
                    }
                    buff.append(argStr);
                } else {
                    // When the value is too short it is padded up to width, so "%05s" with "42"
                    // gives "00042" and "%-5s" gives "42   ".
                    char[] padd = new char[sub];
                    char paddC = zeroPadding ? '0' : ' ';
                    for (int i = 0; i < padd.length; i++)
                        padd[i] = paddC;
                    if (this.justifyLeft) {
                        buff.append(argStr);
                        buff.append(padd);
                    } else {
                        buff.append(padd);
                        buff.append(argStr);
                    }
                }
            } else {
                buff.append(argStr);
            }
        }

        /**
         * Shows the justify, zero-padding, width and truncation settings joined by colons.
         */
        public String toString() {
            return this.justifyLeft + ":" + this.zeroPadding + ":" + this.length + ":" + this.truncateType;
        }
    }
}
