package com.veldetia.cs.util.memory;

/**
 * Exception thrown by the memory monitor.
 */
public class MemoryMonitorException
	extends Exception {
	
	// Constructors ---------------------------------------------------------------------------

	private MemoryMonitorException() {
		// Being private, this constructor means every exception created from outside carries a
		// message.
		super();
	}
	
	public MemoryMonitorException(String msg) {
		super(msg);
	}


}
