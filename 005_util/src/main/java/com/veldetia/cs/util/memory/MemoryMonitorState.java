/*
 * Type-safe enumeration of the monitor's lifecycle: the private constructor limits instances to
 * the three constants, so MemoryMonitor can compare states with ==. A monitor moves from INITIAL
 * to STARTED in start(), and to STOPPED in stop() or when run() ends.
 */
package com.veldetia.cs.util.memory;

/**
 * State of a memory monitor.
 */
public class MemoryMonitorState {

	// Constants ------------------------------------------------------------------------------

	public static final MemoryMonitorState INITIAL = new MemoryMonitorState(1);
	public static final MemoryMonitorState STARTED = new MemoryMonitorState(2);
	public static final MemoryMonitorState STOPPED = new MemoryMonitorState(3);

	
	// Attributes -----------------------------------------------------------------------------

	private int state;

	
	// Constructors ---------------------------------------------------------------------------

	private MemoryMonitorState(int state) {
		this.state = state;
	}

	
	// Public ---------------------------------------------------------------------------------

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Only the constants call the private constructor, so the codes are always 1 to 3, and the
		// UNDEFINED branch is just a fallback.
		switch (state) {
			case 1: return "INITIAL";
			case 2: return "STARTED";
			case 3: return "STOPPED";
			default: return "UNDEFINED";
		}
	}
	
	
}
