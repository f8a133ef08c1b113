package com.veldetia.cs.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;


/**
 * Default formatter implementation.
 * Default output format: [date time] level class method message stacktrace.
 * Properties: 
 * com.veldetia.cs.logging.DefaultFormatter.timestamp - date format
 * com.veldetia.cs.logging.DefaultFormatter.stacktrace - print stack trace boolean. 
 * com.veldetia.cs.logging.print_stack_trace - system property.
 */
public class DefaultFormatter extends Formatter
{
    /**
     * System property name.
     */    
    public static final String PRINT_STACK_TRACE_PROPERTY_NAME = "com.veldetia.cs.logging.print_stack_trace";

    /**
     * Default date format.
     */
    public static final String DEFAULT_DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

    /**
     * Date format to be used. 
     */
    private DateFormat dateFormat  = new SimpleDateFormat(DefaultFormatter.DEFAULT_DATE_FORMAT);
    
    /**
     * Print stack trace boolean.
     */
    private boolean printStackTrace = Boolean.getBoolean(PRINT_STACK_TRACE_PROPERTY_NAME);
    
    /**
     * Line separator String.
     */
    private String lineSeparator = System.getProperty("line.separator");

    /**
     * Constructor. Sets the default date format.
     */
    public DefaultFormatter()
    {
        // Reads the timestamp and stacktrace properties from the LogManager, and these override
        // the system property default for printing stack traces.
        configure();
    }

    /**
     * Constructor. Creates a new date format from the given parameter.
     * @param format the new date format
     */    
    public DefaultFormatter(String format)
    {
        // A pattern that SimpleDateFormat cannot parse throws here, before any formatter exists.
        this(new SimpleDateFormat(format));
    }

    /**
     * Constructor. Sets the DateFormat.
     * @param format new date format
     */    
    public DefaultFormatter(DateFormat format)
    {
		// configure runs first, so a format passed in here replaces any timestamp pattern set in
		// the logging properties.
		configure();
        dateFormat = format;
    }

    /**
     * Print stack trace to the log file.
     * @param printStackTrace set the value
     */    
    public void enablePrintStackTrace(boolean printStackTrace)
    {
        this.printStackTrace = printStackTrace;
    }

    /**
     * Format log message to the default log format.
     * @param record log record to be formatted
     * @return formatted log message.
     */
    public String format( LogRecord record )
    {
    	StringBuffer sb = new StringBuffer();

        // A null date format drops the timestamp and its trailing space, so the line starts with
        // the level.
        if ( dateFormat != null )
        {
            // Append date to the sb and space character. 
            sb.append( getDateTime( record.getMillis() ) ).append( " " );
        }

        // Append level and space to sb.
        sb.append(record.getLevel().getLocalizedName().toUpperCase()).append(" ");

        // Append source or logger name to sb and space.        
        if( null != record.getSourceClassName() )
        {
            // The source class takes precedence, and the logger name is written only when no
            // source class was recorded.
            sb.append(record.getSourceClassName());
        }
        else
        {
            sb.append(record.getLoggerName());
        }
        
        if( null != record.getSourceMethodName() )
        {
            sb.append(" ").append(record.getSourceMethodName()); 
        }

        // formatMessage applies any resource bundle and parameters, and the line separator comes
        // from the platform rather than a fixed newline.
        sb.append(" ").append(formatMessage(record)).append(lineSeparator);

        Throwable exception = record.getThrown();

        if ( null != exception )
        {
            // With stack traces on, the full trace is written and ends with its own line break.
            // With them off, only the exception's toString is written, followed by a separator.
            if( printStackTrace )
            {
                try
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter( sw );
                    exception.printStackTrace( pw );
                    // Closing flushes the PrintWriter so the StringWriter holds the whole trace
                    // before it is read.
                    pw.close();
                    sb.append(sw.toString());
                }
                catch ( Throwable t )
                {
                    // Should not be thrown.
                }
            }
            else
            {
                sb.append(exception.toString()).append(lineSeparator);
            }
        }

        return sb.toString();
    }

    /**
     * Create date from the milliseconds by using the current date format.
     * @param dateAsMillis milliseconds as long
     * @return current date formatted to the String
     */
    private synchronized String getDateTime( long dateAsMillis )
    {
        if ( dateFormat != null )
        {
            return dateFormat.format( new Date( dateAsMillis ) );
        }
        return null;
    }

    /**
     * Set new date format to be used.
     * @param format String to be applied to create date format
     */
    public synchronized void setDateFormat( String format )
    {
        // Null turns timestamps off entirely rather than going back to the default pattern.
        if ( format == null )
        {
            dateFormat = null;
            return;
        }

        // An existing SimpleDateFormat is changed in place with the new pattern. Any other
        // DateFormat is replaced by a new SimpleDateFormat built from it.
        if ( dateFormat != null && dateFormat instanceof SimpleDateFormat )
        {
            ( ( SimpleDateFormat ) dateFormat ).applyPattern( format );
        }
        else
        {
            setDateFormat( new SimpleDateFormat( format ) );
        }
    }
    
    /**
     * Set new date format to be used.
     * @param format the new date format
     */
    public synchronized void setDateFormat( DateFormat format )
    {
        dateFormat = format;
    }
    /**
     * Reads optional LogManager properties keyed by this class name. A missing property keeps the
     * current value.
     */
    private void configure()
    {
        LogManager manager = LogManager.getLogManager();
        String cname = DefaultFormatter.class.getName();
        String property;
        
        property = manager.getProperty(cname + ".timestamp");
        if (null != property)
        {
            setDateFormat(property.trim());
        }
        
        property = manager.getProperty(cname + ".stacktrace");
        if (null != property)
        {
            try 
            {
                // Boolean.valueOf gives false for anything other than "true" in any case, so a
                // typo turns stack traces off instead of failing.
                printStackTrace = Boolean.valueOf(property.trim()).booleanValue();
            } 
            catch (Exception exception) 
            {
            }
        }	
    }
}
