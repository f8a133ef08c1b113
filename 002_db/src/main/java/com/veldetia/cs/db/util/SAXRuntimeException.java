package com.veldetia.cs.db.util;

/**
 * Wrapper around SAXParseExceptions so that the API doesn't have to handle
 * any checked exceptions.
 */
public class SAXRuntimeException extends java.lang.RuntimeException {

    /**
     * Only the message is kept, so the original SAXParseException's location and cause are not
     * available to catchers.
     */
    public SAXRuntimeException(String ex){
	super(ex);
    }
}
