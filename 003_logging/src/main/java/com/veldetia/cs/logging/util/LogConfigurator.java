/*
 * Locates logging.properties on the classpath, or under java.home/lib if absent, and loads it into
 * the JDK LogManager. It then parses the same file again to build the handlers listed under
 * handlerRefs. Each handler is configured from its prefixed keys and attached to loggers named by
 * keys ending in .handlerRefs. Failures while locating or loading the file raise Error, while a
 * failure for one handler or reference is printed and skipped.
 */
package com.veldetia.cs.logging.util;

import com.veldetia.cs.util.reflect.ReflectUtil;
import com.veldetia.cs.util.string.StringUtil;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogConfigurator {

	/**
	 * Read both as a top-level key and as a suffix; the bare key itself never ends with
	 * ".handlerRefs", so it attaches nothing.
	 */
	public static final String HANDLER_REFS_PROPERTY_NAME = "handlerRefs";

	public LogConfigurator() {
	  try {
	    java.net.URL url = getClass().getClassLoader().getResource("logging.properties");
	    if (url == null) {
  	    String jhome=System.getProperty("java.home");
  	    if (jhome==null) {
  	    	throw new Error("Can't find java.home");
  	    }
        java.io.File f=new java.io.File(jhome,"lib");
        f=new java.io.File(f,"logging.properties");
        url = f.toURL();
      }
      System.out.println("Reading from  "+url);

      // Two streams are needed because readConfiguration consumes the first, and configure parses
      // the file independently.
      try (InputStream in = url.openStream(); InputStream again = url.openStream()) {
        LogManager.getLogManager().readConfiguration(in);
		  configure(again);
      }
  	} catch (Exception  e) {
  		throw new Error("Unknown exception caught while locating logging properties: "+e,e);
  	}
	
		System.out.println("LogConfigurator ready");
 	}

	private void configure(InputStream propsStream) {
		Properties props = new Properties();
		try {
			props.load(propsStream);
		} catch (Exception e) {
        e.printStackTrace();
			throw new Error("Unknown exception caught while loading logging properties: " + e, e);
		}

		String handlerRefs = props.getProperty(HANDLER_REFS_PROPERTY_NAME);
		if (handlerRefs == null) {
			System.out.println("Failed to find refs");
			return;
		}

		Map<String, Handler> handlerMap = new HashMap<String, Handler>();

		String[] handlerRefArr = StringUtil.split(handlerRefs, ",", true);
		System.out.println("Found " + handlerRefArr.length + " handler references");

		for (int i = 0; i < handlerRefArr.length; i++) {
			String handlerName = handlerRefArr[i];
			System.out.println("Handler: " + handlerName);

			// A missing .class key leaves this null, so Class.forName throws and the catch skips
			// this handler.
			String handlerClassName = props.getProperty(handlerName + ".class");
			try {
				System.out.println("Instantiating handler " + handlerClassName);
				Handler handler = (Handler)Class.forName(handlerClassName).newInstance();
				// If initHandler throws, for example from a bad level value, the handler never
				// enters the map, so later references to it find nothing.
				initHandler(handler, handlerName, props);
				handlerMap.put(handlerName, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// "<logger>.handlerRefs" keys attach the named handlers to that logger
		Iterator iter = props.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();

			if (key.endsWith(".handlerRefs")) {
				String[] refs = StringUtil.split(props.getProperty(key), ",", true);
				for (int i = 0; i < refs.length; i++) {
				  System.out.println("REF: "+refs[i]);
					try {
					  // An unknown or failed reference yields null here, and addHandler rejects
					  // null, so the catch prints it and moves on.
					  Handler handler=handlerMap.get(refs[i]);
					  // Strips the suffix, so "com.app.handlerRefs" attaches to logger "com.app".
					  String loggerName=key.substring(0,key.lastIndexOf('.'));
					  System.out.println("Attaching handler " + handler + " to " + loggerName);
					  Logger.getLogger(loggerName).addHandler(handler);
					} catch (Exception e) {
					  e.printStackTrace();
					}
				}
			}

		}

	}

	private void initHandler(Handler handler, String name, Properties props) {

		System.out.println("Initialing handler " + name + "...");

		Method[] methods = handler.getClass().getMethods();

		Iterator iter = props.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			// The trailing dot keeps handler "file" from matching keys of "fileX".
			if (key.startsWith(name + ".")) {
				// For name "file" and key "file.limit", attr is "limit".
				String attr = key.substring(name.length() + 1);
				if ("class".equals(attr)) {
					continue;
				}
				if ("level".equals(attr)) {
					// Level.parse throws on an unrecognized value, and nothing here catches it, so
					// it escapes to configure.
					handler.setLevel(Level.parse(props.getProperty(key)));
					continue;
				}

				String setterName = ReflectUtil.attributeToSetter(attr);
				System.out.println("Finding setter " + setterName + "...");

				for (int i = 0; i < methods.length; i++) {
					// Only int and long are converted; any other parameter type gets the raw
					// string, so a mismatched overload fails invoke and the loop tries the next
					// one.
					if (methods[i].getName().equals(setterName) && methods[i].getParameterTypes().length == 1) {
						Class paramClass = methods[i].getParameterTypes()[0];
						try {
							Object param = null;
							if (paramClass == int.class) {
								param = new Integer(props.getProperty(key));
							} else if (paramClass == long.class) {
								param = new Long(props.getProperty(key));
							} else {
								param = props.getProperty(key);
							}
							methods[i].invoke(handler, param);
							// Stops at the first overload that accepts the value.
							break;
						} catch (Exception e) {
							System.err.println("Failed to call setter " + setterName + " for handler " + name);
						}
					}
				}

			}
		}

	}

}
