/*
 * Signals failures in handling the database information file, either with its own message or by
 * wrapping another exception whose message it then reports.
 */
package com.veldetia.cs.db.util;

/**
 * Exception to be used in database handling using DBConnectionInfo class
 * 
 */
public class DBInfoException extends Exception 
{
    private Exception exception;
    
    public DBInfoException(String msg)
    {
        super(msg);
    }
    
    public DBInfoException(Exception e)
    {
        exception = e;
    }
        
    //PUBLIC METHODS
    public Exception getException()
    {
        return exception;
    }
    
    
    @Override
    public String getMessage()
    {
        // A wrapped exception takes precedence, so an exception built from a CryptException
        // reports that exception's message instead of its own.
        if (null != exception)
        {
            return exception.getMessage();
        }
        else
        {
            return super.getMessage();
        }           
    }    
}
