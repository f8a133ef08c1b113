package com.veldetia.cs.alarm;

/**
 * This AlarmException is used to cover problems when sending an alarm using
 * the alarm package's public interface.
 */
public class AlarmSendFailure extends AlarmException {
    
    /**
     * Kept fixed so serialized exceptions stay compatible while the class keeps its shape.
     */
    private static final long serialVersionUID = 42;
    
    /**
     * Constructor with a descriptive message.
     *
     * @param message A message explaining the exception.
     */
    public AlarmSendFailure(String message) {
	// Sending fails only when every handler failed or the event was null; one handler failing is
	// only logged.
	super(message);
    }

    /**
     * Constructor with a descriptive message and wrapped exception.
     * 
     * @param msg A message describing the exception.
     * @param t A wrapped exception.
     */
    public AlarmSendFailure(String msg, Throwable t) {
	super(msg, t);
    }
}
