package com.veldetia.cs.logging;

import java.util.logging.Logger;

/**
 * Example start of the logging library: logs the given number of records (5
 * by default) through the handlers that the logging configuration attaches.
 */
public class LogExample
{
    public static void main(String[] args)
    {
        Logger logger = Logger.getLogger("com.veldetia.example");
        int count = args.length > 0 ? Integer.parseInt(args[0]) : 5;
        for (int i = 0; i < count; i++) {
            logger.info("Example record " + i);
        }
        logger.log(new CustomLevel("AUDIT", 850), "Custom level record");
    }
}
