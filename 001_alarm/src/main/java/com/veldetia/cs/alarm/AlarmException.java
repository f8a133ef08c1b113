package com.veldetia.cs.alarm;

/**
 * Base exception of the alarm package, thrown when alarm handlers can't be
 * created, configured or used.
 */
public class AlarmException extends Exception {

    /**
     * Kept fixed so serialized exceptions stay compatible while the class keeps its shape.
     */
    private static final long serialVersionUID = 42;

    /**
     * Constructor with a descriptive message.
     *
     * @param message A message explaining the exception.
     */
    public AlarmException(String message) {
	super(message);
    }

    /**
     * Constructor with a descriptive message and wrapped exception.
     *
     * @param msg A message describing the exception.
     * @param t A wrapped exception.
     */
    public AlarmException(String msg, Throwable t) {
	super(msg, t);
    }
}
