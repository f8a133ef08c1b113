package com.veldetia.cs.logging;

import com.veldetia.cs.util.io.BufferedRandomAccessFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Rotating file handler for logging.
 * <p>Configurable properties:
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.prefix</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.dir</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.postfix</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.count</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.size</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.age</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.naming</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.buffering</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.formatter</b>
 * <br><b>com.veldetia.cs.logging.RotatingFileHandler.cleanup</b>
 */
public class RotatingFileHandler extends Handler
{
    /**
     * Log name convention value. Convention form: prefix_date_seq.postfix
     */
    public static final int LOG_DATE_SEQ = 1;

    /**
     * Log name convention value. Convention form: prefix_date_stime_seq.postfix
     */    
    public static final int LOG_DATE_STIME_SEQ = 2;

    /**
     * Log name convention value. Convention form: prefix_date.postfix
     */
    public static final int LOG_DATE = 3;

    /**
     * Hours to milliseconds comparison value.
     */
    private static final long HOURS_TO_MILLIS = 3600000L;

    /**
     * Simple date format filter to be used with date strings.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Calendar object using for setting the time.
     */
    private GregorianCalendar cal = new GregorianCalendar();

    /**
     * Log file postfix.
     */
    private String postfix = ".log";

    /**
     * Log file prefix.
     */
    private String prefix = "prefix";

    /**
     * Log directory.
     */
    private String logDir = ".";

    /**
     * File handler used with this custom log file handler.
     */
    private StreamHandler handler;

    /**
     * Max line count of log file.
     */
    private int maxLineCount = -1;

    /**
     * Current log line count.
     */
    private int currentLineCount = 0;

    /**
     * Max size of log file.
     */
    private long maxSize = -1;

    /**
     * Possible initial size of log file.
     */
    private long initialSize = 0;
    
    /**
     * Max age of log file in milliseconds.
     */
    private long maxAge = -1;

    /**
     * The time when current log file has been opened.
     */
    private long currentFileOpened = 0;

    /**
     * Current sequence number used with log file name.
     */
    private int currentSequenceNumber = 0;

    /**
     * Log name convention to use.
     */
    private int logNameConvention = LOG_DATE_SEQ;

    /**
     * Should I use buffering with log handler.
     */
    private boolean useBuffering = false;

    /**
     * Log checker thread for monitoring date change.
     */
    private RotatingLogChecker logchecker;

    /**
     * Last log time elapsed in milliseconds.
     */
    private long lastLogging=-1;

    /**
     * Last date record.
     */
    private int lastDate = -1;
    
    /**
     * Maximum log file age in days. Used with clean up.
     */
    private int maxLogFileAge = -1;

    /**
     * Metered instance.
     */
    private MeteredStream metered;
    
    /**
     * Append mode to the log files. Defines if log file should be appended or not.
     */
    private boolean append = false;

    /**
     * Default constructor. Configures the handler from the log manager properties.
     */
    public RotatingFileHandler()
    {
        // configure must run before the checker thread starts, because the thread name is built
        // from the configured prefix.
        configure();
        startLogChecker();
    } 

    /**
     * Constructor. Creates a new log handler
     * @param prefix log file prefix
     * @see #RotatingFileHandler(String, int)
     */
    public RotatingFileHandler(String prefix, int logNameMode)
    {
        // Logs go to the current working directory and are never appended to.
        this(".", prefix, logNameMode);
    }

	/**
     * Constructor. Creates a new log handler
     * @param logDir directory of log file
     * @param prefix log file prefix
     * @see #RotatingFileHandler(String, int)
     */
	public RotatingFileHandler(String logDir, String prefix, int logNameMode) 
	{
		this(logDir, prefix, logNameMode, false); 
	}

    /**
     * Constructor. Creates a new log handler
     * @param logDir directory of log file
     * @param prefix log file prefix
     * @param logNameMode log name mode
     * @param append append to logs
     * @see #RotatingFileHandler(String, int)
     */
    public RotatingFileHandler(String logDir, String prefix, int logNameMode, boolean append) 
    {
    	// Configured values are read first, then overwritten by the constructor arguments. The
    	// naming mode is checked against the line count limit that configure loaded.
    	configure();
        this.logDir = logDir;
        this.prefix = prefix;
        setLogNameConvention(logNameMode);
		this.append = append;
        startLogChecker();
    }

    /**
     * Log given log record.
     * @param record record to be logged.
     */
    public synchronized void publish( LogRecord record )
    {
        if ( null != record )
        {
	        if(false == isLoggable(record))
	        {
	            return;
	        }

            // Possible rotate log here.
	        rotateLogs(record);

            // On the first record there is no handler yet. The initial lastDate of -1 makes
            // rotateLogs create one; if no file could be opened, the record is dropped and the
            // failure has gone to the ErrorManager.
            if(null == handler)
            {
                return;
            }
            handler.publish( record );
	
	        if(false == useBuffering)
	        {
        	    flush();
        	}
        	
        	// One record is counted as one line, whatever its formatted text spans.
        	currentLineCount++;

	        lastLogging = record.getMillis();
        }
    }

    /**
     * Enable possible log buffering.
     * @param buffering true to enable buffering, false to disable
     */
    public void enableBuffering(boolean buffering)
    {
        useBuffering = buffering;
    }

    /**
     * Set the max line count for each log file.
     * @param maxLineCount max line count of log file
     */    
    public void setMaxLineCount(int maxLineCount)
    {
        this.maxLineCount = maxLineCount;
        // Rechecks the naming mode, since LOG_DATE cannot tell files apart once a line limit is
        // set.
        setLogNameConvention(this.logNameConvention);
    }

    /**
     * Set the max log age in hours.
     * @param maxAge age in hours
     */    
    public void setMaxAge(int maxAge) 
    {
        // Example: 24 hours gives 86400000 ms. The product is a long, so large ages do not
        // overflow.
        this.maxAge = maxAge * HOURS_TO_MILLIS;
        setLogNameConvention(this.logNameConvention);
    }

    /**
     * Set the max log file size in kilobytes
     * @param maxSize max size of log file
     */    
    public void setMaxSize(long maxSize)
    {
        // Kilobytes become bytes, so 10 gives 10240.
        this.maxSize = maxSize * 1024;
        setLogNameConvention(this.logNameConvention);
    }

    /**
     * Get max line count of log file.
     * @return the max line count
     */    
    public int getMaxLineCount()
    {
        return maxLineCount;
    }

    /**
     * Get max age of log. If the log age is over the given value, log will be rolled.
     * @return max age in hours
     */    
    public int getMaxAge()
    {
		if( maxAge > 0 )
		{
		    return (int) (maxAge / HOURS_TO_MILLIS);
		}
		return -1;
    }

    /**
     * Get max size of log file. If the log size is over the given value, log will be rolled.
     * @return the max size of log file in kilobytes. 
     */    
    public long getMaxSize()
    {
		return (maxSize / 1024);
    }

    /**
     * Sets the formatter to be used with this file handler. If you do not want to set any formatter use null.
     * @param formatter the formatter to be used with log handler
     */
    public void setFormatter( Formatter formatter )
    {
	    // The inner stream handler gets the same formatter, because it is the one that actually
	    // writes the records.
	    super.setFormatter( formatter );
	
	    if ( this.handler != null )
	    {
	        handler.setFormatter( formatter );
	    }
    }

    /**
     * Return the formatter used in this log file handler.
     * @return the formatted used in current log handler
     */
    public Formatter getFormatter()
    {
	    return super.getFormatter();
    }

    /**
     * Set the log file handler level. Use standard java log levels.
     * @param level new log level
     */
    public void setLevel( Level level )
    {
    	// During configure no handler exists yet. Later handlers copy the level in updateHandler.
    	super.setLevel( level );
    	if ( handler!=null )
    	{
        	handler.setLevel(level);
    	}
    }

    /**
     * Set the amount of days used with the rotated log file clean up.
     * @param maxAge max amount of days used with clean up
     */    
    public void setMaxLogFileAge(int maxAge)
    {
        maxLogFileAge = maxAge;
    }

    /**
     * Get the amount of days to be used with log clean up.
     * @return maximum age of rotated log files in days
     */    
    public int getMaxLogFileAge()
    {
        return maxLogFileAge;
    }

    /**
     * Get prefix of the log.
     * @return prefix used with the log file
     */    
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Get the postfix of the log.
     * @return postfix of the log file
     */    
    public String getPostfix()
    {
        return postfix;
    }

    /**
     * Close log file handler.
     */    
    public void close()
    {
        // Stops the date checker thread. A handler that was never opened is skipped.
        logchecker.interrupt();
        if(null != handler)
        {
        	handler.close();
        }
    }

    /**
     * Flush log file handler.
     */    
    public void flush()
    {
        if(null != handler)
        {
        	handler.flush();
        }
    }
    
    /**
	 * Rotates new log file if the date has changed.
	 * @param record - a log record
     * @return true if log rotation has been performed
	 */
    protected synchronized boolean rotateLogs(LogRecord record)
    {
        // Synchronized on the handler, so the checker thread, the timer task and publish never
        // rotate at the same time.
        int date;
        boolean dateChanged = false;

        cal.setTimeInMillis(record.getMillis());
        date = cal.get(Calendar.DATE);
        // The date counts as changed only for a record newer than the last one logged, so an older
        // timestamp near midnight does not cause a rotation.
        if((date!=lastDate) && (lastLogging < record.getMillis()))
        {
            dateChanged = true;
            currentSequenceNumber = 0;
            lastDate = date;
        }

        //check line count, size and age limits before rotating... a limit that is not set is left unchecked.
        //Without an open file, opening is tried again.
		if ( dateChanged == false && null != handler &&
		        (maxLineCount<=0 || currentLineCount <= maxLineCount-1) && 
                (maxSize<=0 || metered.written <= maxSize) && 
                (maxAge<=0 || System.currentTimeMillis()-currentFileOpened <= maxAge) )
		{
	    	return false;
		}
        
		//if file handler can't be updated, return.
		if(false == updateHandler())
		{
            return false;
        }

        cleanUpOldOnes();
        return true;
    }

    /**
     * Indicates whether the new handler has been created and attached into this handler.
     */
    private boolean updateHandler() 
    {
        String newLogFileName;

		// Only the very first open in append mode reuses the latest existing file. Every later
		// rotation starts a new file.
		if(null == handler && append)
        {
			newLogFileName = getCurrLogFileName();
		}
		else 
		{
		    newLogFileName = getNewLogFileName();
        }
		// Counts must be set up before createHandler, which passes initialSize to the metered
		// stream.
		initMetrics(newLogFileName);
 
        StreamHandler newHandler = createHandler(newLogFileName);

        if(null == newHandler)
        {
            return false; 
        }

		// Flushing and closing the old handler happens only after the new one opens, so a failure
		// never leaves the handler without an output.
		newHandler.setLevel(getLevel());
        if(null != handler) 
		{
            handler.flush();
            handler.close();
        }
        handler = newHandler;
        return true;
    }

    /**
     * Creates new internal handler with the specified file and sets formatter etc.
     * to be used with this handler.
     * @param newLogFileName log file name
     * @return new stream handler to be used in this file handler
     */    
    private StreamHandler createHandler(String newLogFileName)
    {
        StreamHandler newHandler;
        try 
		{
            File newFile = new File(logDir, newLogFileName);

            // Opened in append mode even when append is false. A name that is never reused keeps
            // existing files intact.
            OutputStream stream = new FileOutputStream(newFile, true);
            if(useBuffering)
            {
                stream = new BufferedOutputStream(stream);
            }
            // The byte count starts at the file's existing size, so the size limit covers data
            // already in the file.
            metered = new MeteredStream(stream, initialSize); 
            currentFileOpened = System.currentTimeMillis();
            newHandler = new StreamHandler(metered, getFormatter());
        } 
        catch(IOException ioe)
        {
            reportError("Failed to construct new FileHandler",ioe,ErrorManager.OPEN_FAILURE);
            return null;
        }
        return newHandler;
    }
    
    /**
	 * Return the name of the next unused log file.
	 */
    private String getNewLogFileName()
    {
        StringBuffer result=null;
        boolean next_free_found = false;

        while( false == next_free_found)
        {
            result = new StringBuffer();
            if(logNameConvention == LOG_DATE_SEQ)
            {
            	result.append(prefix);
                result.append('_');
                result.append(getCurrDate());
                result.append('_');
                result.append(currentSequenceNumber);
            }
            else if(logNameConvention == LOG_DATE_STIME_SEQ)
            {
            	result.append(prefix);
                result.append('_');
                result.append(getCurrDate());
                result.append('_');
				result.append(getCurrTime());
                result.append('_');
				result.append(currentSequenceNumber);
            }
            else
            {
        		result.append(prefix);
                result.append('_');
                result.append(getCurrDate());
            }
    		result.append(postfix);
            File file = new File(logDir, result.toString());
            // For the sequence modes this stops at the first name that does not exist. For
            // LOG_DATE it stops at once, so the same daily file is reused.
            if((false==file.exists() && logNameConvention != LOG_DATE) || (true!=file.exists() || logNameConvention == LOG_DATE))
            {
            	break;
            }
            // The sequence number keeps its value after the loop, so the next search starts from
            // here.
            ++currentSequenceNumber;
        }
        return result.toString();
    }

    /**
     * Return the name of the latest existing log file, or the first name if none exists.
     */
    private String getCurrLogFileName() 
    {
    	// A date-only name has no sequence number to scan.
    	if(logNameConvention == LOG_DATE)
    	{
    		return createLogFileName();
    	}
    	String previous = null;
    	String current = null;
    	while(true)
    	{
    		current  = createLogFileName();
    		File file = new File(logDir, current);
    		if(true == file.exists())
    		{
    			++currentSequenceNumber;
				previous = current;
    		}
    		else break;
    	}	
    	if(null != previous) 
		{
			// Steps back from the first free number to the last existing file, so the next
			// rotation reuses this number and getNewLogFileName moves past it.
			--currentSequenceNumber;
			return previous;
		}		    
        return current;
	}

	private void initMetrics(String filename) 
	{
    	try
    	{
    		File file = new File(logDir, filename);
	    	if(file.exists())
    		{
    		    // Counting lines means reading the whole file, so it is done only when a line
    		    // limit is set.
    		    if(maxLineCount > 0)
    			{
		         	BufferedRandomAccessFile raf = new BufferedRandomAccessFile(file.getAbsolutePath(), "r");
		         	while(null != raf.getNextLine(true))
			        {
		                // currentLineCount is not reset first, so lines are added to whatever was
		                // counted before.
		                ++currentLineCount;
    		        }
        		    raf.close();
        		}
        		if(maxSize > 0) 
    			{
        		    initialSize = file.length();
        		}
    		}
    		else
    		{
    			currentLineCount = 0;
	            initialSize = 0;
	        }
    	}
    	catch(Exception e)
    	{
    	}
	}

	/**
	 * Build the log file name from the current date and sequence number.
	 */
    private String createLogFileName()
    {
        StringBuffer result = new StringBuffer();
        if(logNameConvention == LOG_DATE_SEQ)
        {
        	result.append(prefix);
            result.append('_');
            result.append(getCurrDate());
            result.append('_');
            result.append(currentSequenceNumber);
        }
        else if(logNameConvention == LOG_DATE_STIME_SEQ)
        {
        	result.append(prefix);
            result.append('_');
            result.append(getCurrDate());
            result.append('_');
	 		result.append(getCurrTime());
            result.append('_');
   			result.append(currentSequenceNumber);
        }
        else
        {
        	result.append(prefix);
            result.append('_');
            result.append(getCurrDate());
        }
		result.append(postfix);
        return result.toString();
    }

    /**
     * Clean up old log files. Based on the <code>maxLogFileAge</code> setup.
     */
    protected synchronized void cleanUpOldOnes()
    { 
    	if(maxLogFileAge <= 0)
    	{
    		return;
        }   	 
        final String prefix = this.prefix;
    	File dir = new File(logDir);    	
    	// The 24L makes the product a long, so large day counts do not overflow int. Example: 7
    	// days is 604800000 ms.
    	final Date lastDateLimit = new Date(System.currentTimeMillis() - maxLogFileAge * 24L * 60 * 60 * 1000);
    	
    	File[] oldLogFiles = dir.listFiles(new FileFilter()
    	{
    		public boolean accept(File file)
    		{
    			// All the process log files are prefixed by '<prefix>_',
    			// followed by 8 numerical chars showing the date as YYYYMMDD. 
    			// Thus, a simple validation method for deciding if a log file is 
    			// to be cleaned up is used.
    		
    			String filename = file.getName();
    			if(filename.startsWith(prefix) && filename.length() >= prefix.length()+1+8)
    			{
    				// Expects "prefix_" followed by eight digits; shorter names are skipped.
    				String dateStr = filename.substring(prefix.length()+1, prefix.length()+1+8);
    				try
	    			{
    					// Only the first eight characters after the prefix are parsed, so this
    					// matches all three naming modes.
    					Date date = dateFormat.parse(dateStr);
	    				return date.before(lastDateLimit);
    				}
	    			catch(ParseException parseEx)
    				{
    				}
    			}
    			return false;
    		}
    	});
    	
    	// listFiles returns null when the directory cannot be read.
    	for(int i=0; i<oldLogFiles.length; i++)
    	{
            try
    		{
    			oldLogFiles[i].delete();
			}
    		catch(Exception ex)
    		{
			}
		}
        
    }

    /**
	 * Return the current date.
	 */
    private String getCurrDate()
    {
        try
        {
            // The name uses the date of the last rotated record held in cal, not the current
            // clock.
            return dateFormat.format(cal.getTime());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
	 * Return the current time (hours and minutes)
	 */
    private String getCurrTime()
    {
        StringBuffer buffer=new StringBuffer();
        int new_hour = cal.get(Calendar.HOUR_OF_DAY);
        int new_minute = cal.get(Calendar.MINUTE);

        // Zero pads both fields. Example: 9:05 gives "0905".
        if (new_hour<10) buffer.append('0');
        buffer.append(new_hour);
        if (new_minute<10) buffer.append('0');
        buffer.append(new_minute);
        return buffer.toString();
    }

    /**
     * Configures log handler from default log handler properties.
     */
    private void configure()
    {
        LogManager manager = LogManager.getLogManager();
        String cname =  RotatingFileHandler.class.getName();
        String property;
        
        property = manager.getProperty( cname + ".dir");
        if ( property != null )
        {
            logDir = property.trim();
        }

        // Get prefix
        property = manager.getProperty( cname + ".prefix");
        if ( property != null )
        {
            prefix = property.trim();
        }
        // Get postfix
        property = manager.getProperty(cname + ".postfix");
        if ( property != null )
        {
            postfix = property.trim();
        }
        // Get count
        property =  manager.getProperty( cname + ".count");
        if ( property != null )
        {
            try
            {
                maxLineCount = Integer.parseInt(property.trim());
            }
            catch (Exception exception)
            {
            }
        }

        property = manager.getProperty( cname + ".size");
        if (property != null)
        {
	        try
	        {
	            // The property is in kilobytes and stored as bytes.
	            maxSize = Long.parseLong( property.trim() ) * 1024L;
	        }
	        catch ( Exception exception)
	        {
	        }	
        }
        property = manager.getProperty( cname + ".age");
        if ( property != null )
        {
	        try
	        {
	            maxAge = Integer.parseInt( property.trim() ) * HOURS_TO_MILLIS;
	        }
	        catch ( Exception exception)
	        {
	        }	
        }
        
        property = manager.getProperty( cname + ".naming");
        
        if (null == property)
        {
	        property = "LOG_DATE_SEQ";
        }
        else
        {
	        property = property.trim();
        }
        // A LOG_DATE setting is kept only when no limit is set. Otherwise LOG_DATE_SEQ is forced,
        // so rotations within one day get separate files. Unknown names keep the default.
        if( -1 == maxLineCount && -1 == maxSize && -1 == maxAge || !("LOG_DATE".equals(property)) )
        {
	        if("LOG_DATE".equals(property))
    		{
    			logNameConvention = LOG_DATE;
    		}
    		else if("LOG_DATE_SEQ".equals(property))
    		{
    			logNameConvention = LOG_DATE_SEQ;
    		}
    		else if("LOG_DATE_STIME_SEQ".equals(property))
    		{
    			logNameConvention = LOG_DATE_STIME_SEQ;
    		}
	    }
    	else logNameConvention = LOG_DATE_SEQ;

        property = manager.getProperty(cname + ".level");
		// Level defaults to INFO when the level property is missing or invalid.
		Level level =  Level.INFO;
		if (null != property)
		{
            try 
            {
   				level = Level.parse(property.trim());
            } 
            catch (Exception exception) 
            {
            }
        }
        setLevel(level);
        property = manager.getProperty(cname + ".formatter");
		Formatter formatter;
        if (property != null)
        {
            try 
            {
   				// A class that cannot be loaded or cast, like a missing property, gives
   				// DefaultFormatter.
   				formatter =  (Formatter) Class.forName(property.trim()).newInstance();
            } 
            catch (Exception exception) 
            {
                formatter = new DefaultFormatter();
            }
        } else formatter = new DefaultFormatter();
        setFormatter(formatter);
			
        property = manager.getProperty(cname + ".buffering");
        if (property != null)
        {
            try 
            {
                useBuffering = Boolean.valueOf(property.trim()).booleanValue();
            } 
            catch (Exception exception) 
            {
            }
        }
        
        property = manager.getProperty(cname + ".append");
        if (property != null)
        {
            try 
            {
                // Affects only the first file opened, as used in updateHandler.
                append = Boolean.valueOf(property.trim()).booleanValue();
            } 
            catch (Exception exception) 
            {
            }
        }
                
        property = manager.getProperty(cname + ".cleanup");
        if (property != null)
        {
            try 
            {
                setMaxLogFileAge(Integer.parseInt(property.trim()));
            } 
            catch (Exception exception) 
            {
            }
        }			
    }

    /**
     * Sets log file naming convention being used.
     * @param logNameMode log name convention to be used with log file name
     */
    private void setLogNameConvention( int logNameMode )
    {
        // The LOG_DATE mode is changed when a line, size or age limit is set, as in configure, so
        // rotations within one day get separate files.
        if ( ( -1 != maxLineCount || maxSize > 0 || maxAge > 0 ) && ( logNameMode == RotatingFileHandler.LOG_DATE ) ) 
        {
            logNameConvention = RotatingFileHandler.LOG_DATE_SEQ;
        }
        else 
        {
            logNameConvention = logNameMode;
        }
    }

    /**
     * Set the prefix of the log file.
     * @param prefix new prefix
     */ 
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Set the postfix of the log file.
     * @param postfix new postfix
     */ 
    public void setPostfix(String postfix)
    {
        this.postfix = postfix;
    }

    /**
     * Starts log checker.
     */
    private void startLogChecker()
    {
        logchecker = new RotatingLogChecker(this);
        // The thread name carries the prefix so that checkers for different handlers can be told
        // apart.
        logchecker.setName("RotatingLogChecker_" + prefix);
        logchecker.start();
    }
    
    /**
     * Counts the bytes passed through, so the size limit can be checked without asking the file
     * system.
     */
    private class MeteredStream extends OutputStream
    {
	    OutputStream out;
        long written;

	    MeteredStream(OutputStream out, long written)
        {
            this.out = out;
	        this.written = written;
	    }

	    public void write(int b) throws IOException
        {
            out.write(b);
            // The counter is updated only after a successful write, so bytes from a failed write
            // are not counted.
            written++;
	    }

	    public void write(byte buff[]) throws IOException
        {
            out.write(buff);
	        written += buff.length;
	    }

	    public void write(byte buff[], int off, int len) throws IOException
        {
	        out.write(buff,off,len);
	        written += len;
	    }

	    public void flush() throws IOException
        {
	        out.flush();
	    }

	    public void close() throws IOException
        {
	        out.close();
	    }
    }
}
