package com.veldetia.cs.logging;

import java.util.LinkedList;

/**
 * Trace tokenizer implementation
 */
public class TraceTokenizer
{
    /**
     * Linked list container of the tokens.
     */ 
    LinkedList ll;
    
    /**
     * String containing all the values
     */
    String source; 
    
    /**
     * Delimiter to be used with parsing.
     */
    String delim;
    
    /**
     * Token counter.
     */
    int tokenCount = 0;
    
    /**
     * Position of the current token.
     */
    int currentToken = 0;

    /**
     * Constructor. Initialize the tokenizer.
     * @param target text to be used as the source of the tokens.
     * @param delimiter delimiter to be used in String parsing
     */
    public TraceTokenizer(String target,String delimiter)
    {
	    ll = new LinkedList();
	    delim = delimiter;
	    source = target;
        parse();
    }

    /**
     * Parse String source
     */
    private void parse()
    {
        boolean done = false;
        String tmp = null;
        int curr_start =0;
        int curr_end = 0;
	
        while ( !done )
        {
            // The delimiter is matched as a whole string, but curr_start moves on by only one
            // character. Delimiters longer than one character leave their remaining characters at
            // the start of the next token.
            curr_end = source.indexOf(delim, curr_start);
            if (-1 == curr_end)
            {
                // Reaching the end of the source right after a delimiter ends parsing with no
                // extra empty token.
                if (curr_start >= source.length())
                {
                    done = true;
                    continue;
                }
                {
                    tmp = source.substring(curr_start);
                    tmp = tmp.trim();
                    if(tmp.length()==0)
                    {
                        // The first empty or blank token stops parsing, so tokens after two
                        // adjacent delimiters are lost. Example: "a,,b" gives only "a".
                        done = true;
                        continue;
                    }
                    ll.add(tmp.trim());
                    done = true;
                    curr_start = curr_end + 1;
                    tokenCount++;
                }
            }
            else if(-1 != curr_end)
            {
                if ( curr_start >= source.length() )
                {
                    done = true;
                    continue;
                }
                tmp = source.substring(curr_start,curr_end);
                tmp = tmp.trim();
                if(tmp.length() == 0) 
                {
                    done = true;
                    continue;
                }
                curr_start = curr_end + 1;
                ll.add(tmp.trim());
                tokenCount++;
            }
        }
    }
 
    /**
     * Returns the next token.
     * @return the next token
     */
    public String nextToken()
    {
        // Returns null when the tokens run out, and there is no way to reset to the start.
        if ( ll.size()==currentToken )
        {
            return null;
        }
        currentToken++;
        return ( String ) ll.get( currentToken-1 );
    }

}
