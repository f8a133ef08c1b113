package com.veldetia.cs.util.memory;

/**
 * Listener for out-of-memory events. 
 */
public interface MemoryMonitorListener {
	/**
	 * Called on the monitor thread while the monitor's lock is held. An exception thrown here is
	 * logged and monitoring goes on.
	 */
	void handleMemoryMonitorEvent(MemoryMonitorEvent event);
}
