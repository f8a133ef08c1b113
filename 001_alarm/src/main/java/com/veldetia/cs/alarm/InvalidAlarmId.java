package com.veldetia.cs.alarm;

/**
 * Thrown by the clearAlarm() methods if an invalid alarm id is given,
 * i.e. the id is null or empty.
 */
public class InvalidAlarmId extends AlarmException {
    
    /**
     * Kept fixed so serialized exceptions stay compatible while the class keeps its shape.
     */
    private static final long serialVersionUID = 42;
  
    /**
     * Constructor with a descriptive message.
     * 
     * @param message A message explaining the exception.
     */
    public InvalidAlarmId(String message) {
	// Thrown only for a null or empty id; an id that is simply unknown is ignored without error.
	super(message);
    }

    /**
     * Constructor with a descriptive message and wrapped exception.
     *
     * @param message A message describing the exception.
     * @param cause A wrapped exception.
     */
    public InvalidAlarmId(String message, Throwable cause) {
	super(message, cause);
    }
}
