/*
 * Holds one low-memory reading that MemoryMonitor.checkMemory builds and passes to each registered
 * listener; the fields are set once in the constructor and only read afterwards.
 */
package com.veldetia.cs.util.memory;

/**
 * Event raised when free memory drops below the threshold.
 */
public class MemoryMonitorEvent {
	
	// Attributes -----------------------------------------------------------------------------

	private long freeMemory;
	private long freeMemoryLimit;
	private long totalMemory;
	
	// Constructors ---------------------------------------------------------------------------

	public MemoryMonitorEvent(long freeMemory, long totalMemory, long freeMemoryLimit) {
		// Arguments come in the order free, total, limit, unlike the field order; MemoryMonitor
		// passes its maxMemory as total, so total means the heap cap, not Runtime.totalMemory().
		this.freeMemory = freeMemory;
		this.totalMemory = totalMemory;
		this.freeMemoryLimit = freeMemoryLimit;
	}

	// Public ---------------------------------------------------------------------------------
	
	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public long getFreeMemoryLimit() {
		return freeMemoryLimit;
	}
	
	public String toString() {
		return new StringBuffer()
			.append("free=").append(freeMemory)
			.append(", total=").append(totalMemory)
			.append(", limit=").append(freeMemoryLimit)
			.toString();
	}

}
