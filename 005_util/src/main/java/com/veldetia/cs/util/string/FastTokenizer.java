package com.veldetia.cs.util.string;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <p>
 * This Class behaves like <code>java.util.StringTokenizer</code>, but all
 * tokens are split up front when the tokenizer is created, and delimiters
 * preceded by the escape character are not treated as delimiters.
 * </p>
 */
public final class FastTokenizer implements Enumeration {

    public static final int INITIAL_TOKEN_BUFFER_SIZE=100;
    public static final char DEFAULT_ESCAPE_CHARACTER='\\';
    private int tokenCount=0;               /* count of tokens */
    private int currentToken=0;             /* current token */
    private String[] tokens=null;           /* container of all tokens */
    private char escapeChar=DEFAULT_ESCAPE_CHARACTER; /* escape character */
    private boolean returnDelims=false;     /* if true then return the delimiter as token too*/

    /**
     * This constructor creates a new FastTokenizer object with default
     * delimiter, not return delims and default ESCAPE_CHARACTER
     * @param str the string to be tokenized.
     */
    public FastTokenizer(String str) {
        this(str," \t\n\r\f",false,DEFAULT_ESCAPE_CHARACTER);
    }

    /**
     * This constructor creates a new FastTokenizer object with specified
     * delimiter, not return delims and default ESCAPE_CHARACTER
     * @param str the string to be tokenized.
     * @param delim the delimiter string for tokenization.
     */
    public FastTokenizer(String str,String delim) {
        this(str,delim,false,DEFAULT_ESCAPE_CHARACTER);
    }

    /**
     * This constructor creates a new FastTokenizer object with specified
     * delimiter, not return delims and default ESCAPE_CHARACTER
     * @param str the string to be tokenized.
     * @param delim the delimiter character for tokenization.
     */
    public FastTokenizer(String str,char delim) {
        this(str,delim+"",false,DEFAULT_ESCAPE_CHARACTER);
    }

    /**
     * This constructor creates a new FastTokenizer object with specified
     * delimiter, specified return delims and with default ESCAPE_CHARACTER
     * @param str the string to be tokenized.
     * @param delim the delimiter string for tokenization.
     * @param returnDelims specify if we return the delimiter also as token.
     */
    public FastTokenizer(String str,String delim,boolean returnDelims) {
        this(str,delim,returnDelims,DEFAULT_ESCAPE_CHARACTER);
    }

    /**
     * This constructor creates a new FastTokenizer object with specified
     * delimiter, specified return delims and specified ESCAPE_CHARACTER
     * @param str the string to be tokenized.
     * @param delims the delimiter string for tokenization.
     * @param returnDelims specify if we return the delimiter also as token.
     * @param escChar specify the escape character for tokenization.
     */
    public FastTokenizer(String str,String delims,
                         boolean returnDelims,char escChar) {
        if(str==null || delims==null)
            throw new NullPointerException();
        
        // An empty string leaves tokens null and tokenCount zero, so there are no tokens and the
        // escape and returnDelims settings stay at their defaults.
        if(str.length()==0) return ;

        this.returnDelims=returnDelims;
        this.escapeChar=escChar;        
        
        tokens=new String[INITIAL_TOKEN_BUFFER_SIZE];
        parse(str,delims);
    }

    private void parse(String str,String delims) {
        int length=str.length();
        int prev=0;
        boolean intoken=false;
        boolean backslashOn=false;
        
        for(int l=0;l<length;l++) {
            char c=str.charAt(l);

            // Each escape character flips the flag, so "\\\\," leaves the comma a delimiter while
            // "\\," makes it part of the token; the escape characters stay in the token text and
            // start a token of their own.
            if(c==escapeChar) {
                backslashOn=!backslashOn;
                intoken=true;
            } else {   
                if(delims.indexOf(c)>=0 && !backslashOn) {
                    // end of a token
                    if(intoken) {
                        // With returnDelims two slots are written, the token and its delimiter, so
                        // at least two free slots are needed before growing.
                        if( (returnDelims && tokenCount>=tokens.length-1 ) ||
                            (!returnDelims && tokenCount==tokens.length) )
                            increaseArray();
                            
                        tokens[tokenCount++]=str.substring(prev,l);
                        if(returnDelims)
                            tokens[tokenCount++]=Character.toString(c);
                        intoken=false;
                    } else 
                    // not in token and have to return delimiters
                    if(returnDelims) {
                        if(tokenCount==tokens.length) increaseArray();
                        tokens[tokenCount++]=Character.toString(c);
                    }
                    // A delimiter as the last character ends parsing here, so no trailing empty
                    // token is added.
                    if(l==length-1) return;
                    // The next token starts after the delimiter; a leading delimiter also moves
                    // the start past itself.
                    prev=l+1;
                } else {
                    intoken=true;
                }
                // Any other character clears the escape state, so an escape only affects the very
                // next character.
                backslashOn=false;
            }
        }
        // Adds the remaining text as the last token, e.g. "a b" gives "a" and "b"; "a " returned
        // early above and gives only "a".
        if(tokenCount==tokens.length) increaseArray();
        tokens[tokenCount++]=str.substring(prev);
    }
    
    private void increaseArray() {
        // next size of the array: increase with 50% of INITIAL_TOKEN_BUFFER_SIZE
        int newSize=tokens.length+50;
        String[] newArray=new String[newSize];
        System.arraycopy(tokens,0,newArray,0,tokens.length);
        tokens=newArray;
    }

    /**
     * Gets the number of tokens.
     *
     * @return the number of remaining tokens.
     */
    public int countTokens() {
        // Counts only tokens not yet returned by nextToken.
        return tokenCount-currentToken;
    }

    /**
     * Checks if there are more tokens available in this tokenizer.
     *
     * @return <code>true</code> if there are more tokens available in this
     *         tokenizer; <code>false</code> otherwise.
     */
    public boolean hasMoreTokens() {
        if(currentToken!=tokenCount) return true;
        return false;
    }

    /**
     * Returns the next token from this tokenizer.
     *
     * @return the next token from this tokenizer.
     *
     * @exception NoSuchElementException
     *                if there are no more tokens in this tokenizer.
     */
    public String nextToken() throws NoSuchElementException {
        // Also covers the empty-string case, where tokens is null but tokenCount and currentToken
        // are both zero.
        if(currentToken==tokenCount) throw new NoSuchElementException();
        return tokens[currentToken++];
    }

    public boolean hasMoreElements() {
        return hasMoreTokens();
    }
    public Object nextElement() {
        return nextToken();
    }
}
