package com.veldetia.cs.logging;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Log checker thread.
 */
public class RotatingLogChecker extends Thread
{
    /**
     * Log handler to be used with this log checker.
     */
    private RotatingFileHandler fileHandler;

    /**
     * Last time stamp for logging.
     */
    private long lastTime;
    
    /**
     * Calendar used for date comparison.
     */    
    private GregorianCalendar gregCal;

    /**
     * Last date value.
     */
    private int lastDate = -1;

    /**
     * Constructor. Creates the log checker.
     * @param logHandler log handler used with this log checker. 
     */
    public RotatingLogChecker(RotatingFileHandler logHandler)
    {
        lastTime = System.currentTimeMillis();
        fileHandler = logHandler;
        // A daemon thread does not keep the JVM alive after the application has finished.
        this.setDaemon(true);
        gregCal = new GregorianCalendar();
        gregCal.setTime(new Date(lastTime));
        // Starts from today's date, so the first rotation happens at the next date change rather
        // than at once.
        lastDate = gregCal.get(Calendar.DATE);
    }

    /**
     * Run logChecker infinite loop with half a second sleep.
     * Thread can be interrupted at any point.
     */
    public void run()
    {
        while(!isInterrupted())
        {
            try
            {
                // Checks twice a second, so a rotation at midnight can lag by up to half a second.
                sleep(500);
                gregCal.setTime(new Date(System.currentTimeMillis()));
                int date = gregCal.get(Calendar.DATE);

                if((date != lastDate)  && (lastTime < gregCal.getTime().getTime()))
                {
                    lastDate = date;
                    lastTime = gregCal.getTime().getTime();
                    fileHandler.rotateLogs(new LogRecord(Level.INFO,""));
                }
            }
            catch (InterruptedException ie)
            {
                // Interruption during the sleep ends the thread. close relies on this.
                return;
            }
        }
    }
}
