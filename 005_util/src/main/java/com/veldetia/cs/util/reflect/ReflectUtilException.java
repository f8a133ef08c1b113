package com.veldetia.cs.util.reflect;

/**
 * Uniform exception for ReflectUtil.
 * User also gets cause exceptions, if any
 */
public class ReflectUtilException extends Exception {
	/**
	 * Convenience constructor for simple cases, with a single exception possibility
	 * @param message
	 */
	public ReflectUtilException(String message) {
		// Used when no underlying exception exists.
		super(message);
	}

	/**
	 * Usual way with a cause exception as a parameter.
	 * @param message
	 * @param cause
	 */
	public ReflectUtilException(String message, Throwable cause) {
		// Keeps the original exception as the cause, so callers can inspect it.
		super(message, cause);
	}

}
