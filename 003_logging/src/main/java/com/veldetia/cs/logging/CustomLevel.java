package com.veldetia.cs.logging;

import java.util.logging.Level;

/**
 * Extended Level implementation.
 */
public class CustomLevel extends Level
{
	/**
	 * Creates new level with the given name and value.
	 * @param name the name of the level
	 * @param level the level value
	 */
    public CustomLevel(String name, int level)
    {
        // The name and value go to java.util.logging.Level unchanged, so the value decides where
        // this level sorts among the standard levels.
        super(name, level);
    }
}
