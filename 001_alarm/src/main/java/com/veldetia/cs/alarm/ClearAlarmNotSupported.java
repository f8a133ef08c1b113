package com.veldetia.cs.alarm;

/**
 * This exception is thrown if a concrete alarm handler does not
 * support clearing of the alarms.
 */
public class ClearAlarmNotSupported extends AlarmException {
    
    /**
     * Kept fixed so serialized exceptions stay compatible while the class keeps its shape.
     */
    private static final long serialVersionUID = 42;
    
    /**
     * Constructor with a descriptive message.
     * 
     * @param message A message explaining the exception.
     */
    public ClearAlarmNotSupported(String message) {
	// The holder's clearAlarm() and clearAllAlarms() swallow this per handler, so a caller rarely
	// receives it.
	super(message);
    }

    /**
     * Constructor with a descriptive message and wrapped exception.
     * 
     * @param message A message describing the exception.
     * @param cause A wrapped exception.
     */
    public ClearAlarmNotSupported(String message, Throwable cause) {
	super(message, cause);
    }
}
