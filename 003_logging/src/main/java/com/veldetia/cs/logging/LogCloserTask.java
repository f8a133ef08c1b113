package com.veldetia.cs.logging;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Schedule log cleaning task.
 */
public class LogCloserTask extends TimerTask
{
    /**
     * The log handler.
     */
    private RotatingFileHandler fileHandler;
    
    /**
     * Constructor. Sets the log handler.
     * @param handler the log handler.
     */
    public LogCloserTask(RotatingFileHandler handler)
    {
        // The handler is required, because run calls it without a null check.
        fileHandler = handler;
    }

    /**
     * Run scheduled log rotate.
     */
    public void run()
    {
        // Only the record's timestamp matters here. It is set to now, so rotateLogs checks the
        // date change and the limits against the current time.
        fileHandler.rotateLogs(new LogRecord(Level.INFO, ""));
    }
}
