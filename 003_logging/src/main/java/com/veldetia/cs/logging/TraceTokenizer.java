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
            // The delimiter is matched as a whole string, and curr_start moves past all of it.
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
                        // A blank last token is dropped.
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
                // Empty or blank tokens are skipped. Example: "a,,b" gives "a" and "b". An empty
                // delimiter matches everywhere and gives no tokens.
                if(tmp.length() == 0) 
                {
                    done = (0 == delim.length());
                    curr_start = curr_end + delim.length();
                    continue;
                }
                curr_start = curr_end + delim.length();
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
