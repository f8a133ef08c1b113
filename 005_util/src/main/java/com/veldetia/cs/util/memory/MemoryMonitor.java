package com.veldetia.cs.util.memory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Monitors the remaining memory in the Java VM.
 * Sleeps for the specified memory check interval, then checks remaining memory available.
 * If less than threshold then sends event to listener.
 */
public class MemoryMonitor
	implements Runnable {
	
	// Constants ------------------------------------------------------------------------------

	/** the name of the property to set the maximum memory in bytes */	
	public static final String MAX_MEMORY_PROPERTY_NAME = "com.veldetia.cs.util.memory.max_heap_size";
	
	/** the default interval for checking memory in milliseconds */
	public static final long DEFAULT_MEMORY_CHECK_INTERVAL = 60000;
	
	/** the default maximum memory in bytes, 64MB */
	private static final long DEFAULT_MAX_MEMORY = 64 * 1024 * 1024;


	// Attributes -----------------------------------------------------------------------------

	private Thread monitorThread = null;
	/**
	 * Listeners are called in the order they were added. They run on the monitor thread inside
	 * checkMemory, so the monitor's lock is held while each one runs.
	 */
	private List listeners = new ArrayList();
	private MemoryMonitorState state = MemoryMonitorState.INITIAL;

	/**
	 * Interval in milliseconds. The setter rejects zero and negative values, so run() always waits
	 * for a positive time.
	 */
	private long memoryCheckInterval = DEFAULT_MEMORY_CHECK_INTERVAL;
	/**
	 * An event is raised when the computed free bytes fall below this value. With zero, no event
	 * is raised while the computed free memory is zero or more.
	 */
	private long freeMemoryThreshold;
	/**
	 * Every constructor replaces this initial value with the result of getMaxMemoryProperty.
	 */
	private long maxMemory = DEFAULT_MAX_MEMORY;
	
	private Logger logger = Logger.getLogger("com.veldetia.cs.util.memory");
	
	/** keeps track of the state of memory when the memory is checked the last time */
	private MemorySample lastSample = null;
	
	
	// Constructors ---------------------------------------------------------------------------

	/**
	 * Creates a memory monitor with zero free memory threshold.
	 * @throws MemoryMonitorException if quering total memory fails
	 */
	public MemoryMonitor()
		throws MemoryMonitorException {
		// A zero threshold.
		this(0L);
	}

	/**
	 * Creates memory monitor with the specified memory threshold.
	 * If free memory drops below the threshold, event is raised.
	 * @param freeMemoryThreshold the minimum free memory in bytes
	 * @throws MemoryMonitorException if quering total memory fails
	 */
	public MemoryMonitor(long freeMemoryThreshold)
		throws MemoryMonitorException {
		// The limit is read before the threshold is stored. A MemoryMonitorException from the
		// lookup stops construction.
		this.maxMemory = getMaxMemoryProperty();
		this.freeMemoryThreshold = freeMemoryThreshold;
	}

	/**
	 * Create a new <code>MemoryMonitor</code> with the specified minimum free memory proportion.
	 * @param freeMemProportion is the minimum proportion of free memory of all memory. This should
	 *	be a value between zero and one, inclusive. 
	 * @throws MemoryMonitorException if the argument is out of range or quering total memory fails.
	 */
	public MemoryMonitor(double freeMemProportion)
		throws MemoryMonitorException {
		
		// Both 0 and 1 are accepted. Only values outside that range are rejected.
		if(freeMemProportion < 0 || freeMemProportion > 1) {
			logger.log(Level.WARNING,
				"Invalid argument. The freeMemProportion [" + freeMemProportion + " must be " +
				"greated than 0 and less than 1.");
			throw new MemoryMonitorException(
				"Invalid argument. The freeMemProportion [" + freeMemProportion + " must be " +
				"greated than 0 and less than 1.");
		}
		
		this.maxMemory = getMaxMemoryProperty();
		// maxMemory must be set before this line. Example: 0.1 of 67108864 bytes is 6710886.4,
		// truncated to 6710886 bytes.
		this.freeMemoryThreshold = (long)(freeMemProportion * maxMemory);
	}


	// Public ---------------------------------------------------------------------------------

	/**
	 * Sets the minimum free memory threshold.
	 * If free memory drops below this threshold, event is raised.
	 * @param freeMemoryThreshold the minimum free memory in bytes
	 */
	public void setFreeMemoryThreshold(long freeMemoryThreshold) {
		this.freeMemoryThreshold = freeMemoryThreshold;
	}
	
	/**
	 * Gets the current free memory threshold.
	 * @return largest free memory size in bytes before event is raised 
	 */
	public long getFreeMemoryThreshold() {
		return freeMemoryThreshold;
	}
	
	/**
	 * Sets the interval for checking memory periodically.
	 * @param memoryCheckInterval the interval in milliseconds
	 */
	public void setMemoryCheckInterval(long memoryCheckInterval)
		throws MemoryMonitorException {
		if (memoryCheckInterval <= 0) {
			throw new MemoryMonitorException("Invalid memoryCheckInterval " + memoryCheckInterval +
				". Interval must be positive.");
		}
		this.memoryCheckInterval = memoryCheckInterval;
	}
	
	/**
	 * Gets the memory check interval.
	 * @return interval in milliseconds
	 */
	public long getMemoryCheckInterval() {
		return memoryCheckInterval;
	}
	
	/**
	 * Returns the maximum memory available for the Java VM in bytes.
	 * Uses Runtime.maxMemory() when available. Otherwise returns the value obtained from the
	 * property "com.veldetia.cs.util.memory.max_heap_size" if set, or the default maximum
	 * memory (DEFAULT_MAX_MEMORY).
	 * @return the maximum memory that can be allocated by the Java VM
	 */
	public long getMaxMemory() {
		return maxMemory;
	}
	
	/**
	 * Returns the last memory sample.
	 * The last sample is the state of memory when the memory was checked the last time,
	 * or null if the memory has not been checked yet.
	 * @return the last memory sample
	 */
	public MemorySample getLastSample() {
		return lastSample;
	}
	
	/**
	 * Starts monitoring the memory.
	 */
	public synchronized void start()
		throws MemoryMonitorException {
		// A new thread is made only when none exists or the previous one has ended, so repeated
		// calls run at most one monitor thread. As a daemon it does not keep the VM alive.
		if (monitorThread == null || monitorThread.isAlive() == false) {
			// Set before the thread runs, so a stop() right after start() is not missed.
			state = MemoryMonitorState.STARTED;
			monitorThread = new Thread(this, "MemoryMonitor");
			monitorThread.setDaemon(true);
			monitorThread.start();
		}
	}
	
	/**
	 * Stops the monitoring and waits until the monitor thread has stopped.
	 */
	public void stop() {
		logger.log(Level.FINEST, "Stopping memory monitor...");
		synchronized(this) {
			// Only a started monitor changes state. notifyAll wakes the monitor thread from its
			// timed wait, so it leaves the loop without sleeping out the rest of the interval.
			if(state == MemoryMonitorState.STARTED) {
				state = MemoryMonitorState.STOPPED;
				notifyAll();
			}
		}
		
		// Polls every 10 ms. An interrupt of the calling thread ends the waiting early, and the
		// monitor may still be running when stop() returns.
		logger.log(Level.FINEST, "Waiting until the monitor thread has stopped...");
		// the monitor thread cannot wait for itself to stop; a monitor never started has no thread
		while(monitorThread != null && monitorThread.isAlive() && Thread.currentThread() != monitorThread) {
			try {
				Thread.sleep(10);
			}
			catch(InterruptedException e) {
				break;
			}
		}
	}
	
	/**
	 * Gets the current state of the monitor. 
	 * @return the current state
	 * @see  MemoryMonitorState
	 */
	public MemoryMonitorState getState() {
		return state;
	}

	/**
	 * Adds a new listener.
	 * @param l listener to be notified when memory runs out
	 */
	public synchronized void addListener(MemoryMonitorListener l) {
		listeners.add(l);
	}

	/**
	 * Removes the specified listener. 
	 * @param l the listener to be removed
	 */
	public synchronized void removeListener(MemoryMonitorListener l) {
		listeners.remove(l);
	}


	// Runnable -------------------------------------------------------------------------------

	public void run() {
		// start() has set the state to STARTED. The loop runs until stop() sets STOPPED.
		while (state == MemoryMonitorState.STARTED) {
			try {
				long start = System.currentTimeMillis();
				checkMemory();
				long checkTime = System.currentTimeMillis() - start;
				// Example: with an interval of 60000 and a check that took 150 ms, the wait is
				// 59850 ms. The minimum of 1 ms matters because wait(0) would wait until notified.
				long sleepTime = Math.max(memoryCheckInterval - checkTime, 1);
				
				synchronized(this) {
					// Re-checking under the lock means a stop() that arrived during checkMemory is
					// seen here, instead of costing a full interval.
					if (state == MemoryMonitorState.STARTED) { // check state inside sync block
						wait(sleepTime);
					}
				}
			}
			catch (InterruptedException e) {
				// An interrupt is treated as a stop request. stop() then skips its wait loop,
				// because the current thread is the monitor thread.
				stop();
			}
			catch (Exception e) {
				// Other exceptions, including those thrown by listeners, are logged and monitoring
				// continues.
				logger.log(Level.WARNING, "Unknown exception caught: " + e);
			}
		}
		
		logger.log(Level.INFO, "MemoryMonitor stopped");
		state = MemoryMonitorState.STOPPED;
	}


	// Private --------------------------------------------------------------------------------

	/**
	 * Determines the current memory usage.
	 */
	private synchronized void checkMemory() {

		// take memory sample
		Runtime rt = Runtime.getRuntime();
		// freeMemory counts only free space inside the heap committed so far.
		long freeMem = rt.freeMemory();
		long totalMem = rt.totalMemory();
		// this is very important!
		// if the size of heap has not grown to maxMem
		// add the not yet allocated heap to the free memory
		freeMem += (maxMemory - totalMem);
		
		// Example: max 64 MB, committed 32 MB and 8 MB free give 40 MB free. The sample is
		// replaced on every check, whether or not an event follows.
		lastSample = new MemorySample(freeMem, maxMemory);

		// check memory
		if (freeMem < getFreeMemoryThreshold()) {
			MemoryMonitorEvent event = new MemoryMonitorEvent(freeMem, maxMemory,
				getFreeMemoryThreshold());
			
			// Every listener gets the same event object, synchronously and one after another.
			Iterator iter = listeners.iterator();
			while (iter.hasNext()) {
				MemoryMonitorListener listener = (MemoryMonitorListener)iter.next();
				listener.handleMemoryMonitorEvent(event);
			}
		}
	}

	/**
	 * Returns the active system's maximum memory property value in bytes.<br/>
	 * The return value depend on whether the active system supports the new method
	 * Runtime.getRuntime().maxMemory(). If Java version 1.4+ is used then the method
	 * exists, and the return value of the method is returned.<br/>
	 * If the method is not supported then the property
	 * "com.veldetia.cs.util.memory.max_heap_size" is checked. If it is set then the property
	 * value with an optional unit mark replacing 'm' for mega or 'k' for kilo bytes
	 * may be concerned. If some kind of error occurs during the processing then a 
	 * MemoryMonitorException will be thrown, or as a last resort when no memmory can be queried 
	 * the default value DEFAULT_MAX_MEMORY is returned.
	 * If the return value is a valid number the return value is returned. Null is not a valid number, 
	 * and zero or negative values are not valid numbers as well.<br/>	 
	 * @return the maximum memory that can be allocated by the Java VM
	 * @throws MemoryMonitorException thrown when MemoryMonitor was not able 
	 *	to discover or parse the maximum memory
	 * @see DEFAULT_MAX_MEMORY
	 */
	private long getMaxMemoryProperty()
		throws MemoryMonitorException {

		// is Java version 1.4 (or above) used?
		// then it does not make sense to set memory caps using properties anymore
		try {
			Runtime rt = Runtime.getRuntime();
			// Looked up by reflection so that the class also loads where Runtime has no maxMemory.
			// When the call succeeds, its value wins over the property.
			Long ret = (Long)rt.getClass().getDeclaredMethod("maxMemory").invoke(rt, (Object[])null);
			logger.log(Level.FINEST, "Runtime support maxMemory method (JRE 1.4->)");
			return ret.longValue();
		}
		// cannot find the method:
		catch (NoSuchMethodException e) { // falls through
			// Falls through to the system property.
			logger.log(Level.FINEST, "Runtime does not support maxMemory method");
		}
		catch (Exception e) { // falls through
			// Any other reflection failure also falls through to the property.
			logger.log(Level.FINEST,
				"Unknown exception caught. Runtime does not probably support maxMemory method");
		}

		// heap property available:
		String maxMemProperty = System.getProperty(MAX_MEMORY_PROPERTY_NAME);
		// When the property is unset, the default of 64 MB is used.
		if(maxMemProperty != null) {

			try {
				// this may cause MemoryMonitorException because of invalid property value;
				// the value is in bytes, with any k or m suffix already applied.
				return memPropertyToLong(maxMemProperty);
			}
			catch(NumberFormatException nfe) {
				throw new MemoryMonitorException(
					"Invalid value for the property:" + MAX_MEMORY_PROPERTY_NAME);
			}
		}

		// default:
		return DEFAULT_MAX_MEMORY;
	}

	/**
	 * Utility method for converting a value of a byte memory property to the long type.
	 * The value of the property is converted to numeric long type if it is numeric or when
	 * it is followed by a unit character.
	 * The char should be capital or small 'k' for kilo bytes and 'm' for mega bytes as a
	 * multiplier of the previous numeric value.
	 * @param maxMemProperty the value to be converted
	 * @return the converted long value
	 * @throws MemoryMonitorException if the value of the property is invalid, or if the value
	 * 	does not represent a positive number.
	 */
	private long memPropertyToLong(String maxMemProperty)
		throws MemoryMonitorException {
	
		// check neccessary arguments
		if(maxMemProperty == null) {
			logger.log(Level.WARNING, "Property " + MAX_MEMORY_PROPERTY_NAME + " must not be null");
			throw new MemoryMonitorException(MAX_MEMORY_PROPERTY_NAME + " is null");
		}
		
		// Examples: "512m" gives 512 * 1048576 = 536870912. "8K" gives 8192. "2048" gives 2048
		// bytes.
		String prefix = maxMemProperty;
		int k = 1;
		try {
			// optional unit suffix:
			if(maxMemProperty.endsWith("k") || maxMemProperty.endsWith("K")) {
				k = 1024;
				prefix = maxMemProperty.substring(0, maxMemProperty.length() - 1);
			}
			else if(maxMemProperty.endsWith("m") || maxMemProperty.endsWith("M")) {
				k = 1024 * 1024;
				prefix = maxMemProperty.substring(0, maxMemProperty.length() - 1);
			}
			
			// Long.parseLong rejects surrounding spaces and longer suffixes such as "mb". "-5k"
			// parses to -5120 and is rejected below.
			long value = k * Long.parseLong(prefix);
			
			// negative or zero values do not make sense
			if(value <= 0) {
				logger.log(Level.WARNING,
					"Invalid value " + value + " for the maximum memory. The maximum memory " +
					"must be positive number.");
				throw new MemoryMonitorException("Failed to parse property " + MAX_MEMORY_PROPERTY_NAME);
			}
				
			return value;
		}
		catch(MemoryMonitorException e) {
			// Rethrown as is, so the generic handler below does not catch it again.
			throw e;
		}
		/*
		 * if there is a possiblity a numeric value could not be parsed
		 * due to invalid format:
		 */
		catch(NumberFormatException e) {
			logger.log(Level.WARNING,
				"NumberFormatException caught: " + e);
			throw new MemoryMonitorException(
				"Failed to parse property " + MAX_MEMORY_PROPERTY_NAME);
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Unknown exception caught: " + e);
			throw new MemoryMonitorException(
				"Failed to parse property " + MAX_MEMORY_PROPERTY_NAME);
		}
	}
}
