package com.veldetia.cs.alarm;

import java.io.Serializable;

/**
 * AlarmSeverity is a helper class that contains the following alarm severity
 * levels. Never use .intValue() to actually indicate the severity level in the
 * alarm, but use toString() to get the correct severity level.
 * 
 */
public class AlarmSeverity implements Serializable {

    /**
     * The shared constants are plain instances, so deserializing creates a new object that is not
     * == to them.
     */
    private static final long serialVersionUID = 42;

    private int severity;

    /**
     * The int values are ordered from INVALID up to CRITICAL, and toString() switches on them.
     */
    public static final int _INVALID = -1;
    public static final int _NO_ALARM = 0;
    public static final int _WARNING = 1;
    public static final int _MINOR = 2;
    public static final int _MAJOR = 3;
    public static final int _CRITICAL = 4;

    /**
     * Instances are compared by reference elsewhere, and the class defines no equals(), so use
     * these constants or parseSeverity().
     */
    public final static AlarmSeverity INVALID = new AlarmSeverity(_INVALID);
    public final static AlarmSeverity NO_ALARM = new AlarmSeverity(_NO_ALARM);
    public final static AlarmSeverity WARNING = new AlarmSeverity(_WARNING);
    public final static AlarmSeverity MINOR = new AlarmSeverity(_MINOR);
    public final static AlarmSeverity MAJOR = new AlarmSeverity(_MAJOR);
    public final static AlarmSeverity CRITICAL = new AlarmSeverity(_CRITICAL);

    /**
     * The constructor is private. Use one of the existing objects or parseSeverity()
     * to use the class.
     * 
     * @param sev
     *            severity level
     */
    private AlarmSeverity(int sev) {
        this.severity = sev;
    }

    /**
     * Returns the severity as an integer.
     * 
     * @return severity level as an integer
     */
    public int intValue() {
        return severity;
    }

    /**
     * This static method can be used to translate a string representation of
     * an AlarmSeverity to an AlarmSeverity object. The string has to match,
     * ignoring case, either the severity name (for example MAJOR) or its
     * el_ prefixed form (for example el_major).
     * 
     * @param severityString
     *            identifier string describing the alarm severity
     * @return AlarmSeverity object corresponding to the string
     */
    public static AlarmSeverity parseSeverity(String severityString) {
        // Null and empty both give INVALID rather than an exception.
        if ((null == severityString) || ("".equals(severityString))) {
            return INVALID;
	}
        // compareToIgnoreCase makes "Major", "MAJOR" and "EL_MAJOR" all give MAJOR.
        if (("NO_ALARM".compareToIgnoreCase(severityString) == 0) ||
             ("el_noalarm".compareToIgnoreCase(severityString) == 0 )) {
            return NO_ALARM;
        } else if ((("WARNING")
                    .compareToIgnoreCase(severityString) == 0) ||
                   ("el_warning".compareToIgnoreCase(severityString) == 0)) {
            return WARNING;
        } else if ((("MINOR").compareToIgnoreCase(severityString) == 0) ||
                   ("el_minor").compareToIgnoreCase(severityString) == 0) {
            return MINOR;
        } else if ((("MAJOR").compareToIgnoreCase(severityString) == 0) ||
                   ("el_major").compareToIgnoreCase(severityString) == 0) {
            return MAJOR;
        } else if ((("CRITICAL")
                    .compareToIgnoreCase(severityString) == 0) ||
                   ("el_critical").compareToIgnoreCase(severityString) == 0) {
            return CRITICAL;
        }
        // Unknown text gives INVALID instead of an error, so a typo in the config file goes
        // unnoticed.
        return INVALID;
	}
    
    /**
     * Gives a string representation of the alarm severity.
     *
     * @return string representation of the severity: NO_ALARM, WARNING, 
     *         MINOR, MAJOR, CRITICAL, or INVALID
     */
     public String toString() {
        switch (severity) {
	case _NO_ALARM:
	    return "NO_ALARM";
	case _WARNING:
         return "WARNING";
	case _MINOR:
         return "MINOR";
	case _MAJOR:
	      return "MAJOR";
	case _CRITICAL:
         return "CRITICAL";
	// Any value outside the known constants, _INVALID among them, prints as "INVALID".
	default:
              return "INVALID";	
        }
    }
}
