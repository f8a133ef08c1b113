/*
 * Snapshot that MemoryMonitor stores as lastSample on each check; free already includes heap not
 * yet allocated, and total is the configured maximum.
 */
package com.veldetia.cs.util.memory;

/**
 * State of memory at the time of a check.
 */
public class MemorySample {
	
	// Attributes -----------------------------------------------------------------------------

	private long freeMemory;
	private long totalMemory;
	
	
	// Constructors ---------------------------------------------------------------------------

	public MemorySample(long freeMemory, long totalMemory) {
		this.freeMemory = freeMemory;
		this.totalMemory = totalMemory;
	}

	
	// Public ---------------------------------------------------------------------------------
	
	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	/**
	 * For example, total 64 MB and free 48 MB give 16 MB, which is the Runtime total minus the
	 * Runtime free at sampling time.
	 */
	public long getInUseMemory() {
		return totalMemory - freeMemory;	
	}
	
	public String toString() {
		return new StringBuffer()
			.append("free=").append(freeMemory)
			.append(", used=").append(getInUseMemory())
			.append(", total=").append(totalMemory)
			.toString();
	}

}
