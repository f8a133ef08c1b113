package com.veldetia.cs.alarm;

import com.veldetia.cs.util.string.StringUtil;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Convenience class that aids in creating concrete alarm handlers.
 */
public class AlarmHandlerHelper {


    public static final String ALARM_PROPERTIES_PROPERTY_NAME = "com.veldetia.cs.alarm.config_file";

    public static final String CLIENT_NAME_PROPERTY_NAME = "alarm.client_name";
    public static final String SYSTEM_PROPERTY_NAME = "alarm.system_name";
    public static final String SUBSYSTEM_PROPERTY_NAME = "alarm.subsystem_name";
    public static final String HANDLERS_PROPERTY_NAME = "alarm.handlers";
    
    
    private static Logger logger = Logger.getLogger("com.veldetia.cs.alarm");

        
    /**
     * Returns a new instance of AlarmProducer. The properties are loaded from the
     * file named by the system property com.veldetia.cs.alarm.config_file.
     * Will get client, system, and sub system names from properties:
     * <ul>
     * <li> alarm.client_name
     * <li> alarm.system_name
     * <li> alarm.subsystem_name
     * </ul> 
     */
    public static AlarmProducer createProducer() throws AlarmException {
        
        // load properties    
        String propertyFileName = System.getProperty(ALARM_PROPERTIES_PROPERTY_NAME);
        // Failing here keeps an unset property from reaching FileInputStream as a null name.
        if (propertyFileName == null ) {
            throw new AlarmException("Alarm configuration file not defined. System property " 
                                     + ALARM_PROPERTIES_PROPERTY_NAME + " not defined");
        }
        Properties props = null;
        try (FileInputStream in = new FileInputStream(propertyFileName)) {
            props = new Properties();
            // Any read failure becomes an AlarmException that keeps only the file name, not the
            // cause.
            props.load(in);
        } catch (Exception e) {
            throw new AlarmException("Failed to load properties from " + propertyFileName);
        }
        return createProducer( props );
   }
    
    
    
    /**
     * Returns a new instance of AlarmProducer. Will get client, system, and sub system names from properties:
     * <ul>
     * <li> alarm.client_name
     * <li> alarm.system_name
     * <li> alarm.subsystem_name
     * </ul> 
     * The handler types are read as a comma separated list from alarm.handlers.
     */
     public static AlarmProducer createProducer(Properties p) throws AlarmException {
        if (p==null) {
            throw new AlarmException("Given properties is null");
        }

        // Missing names default to "UNKNOWN"; a value that trims to "" is passed on and rejected
        // by the holder constructor.
        String client = p.getProperty( CLIENT_NAME_PROPERTY_NAME, "UNKNOWN");
        if (client != null ) {
            client = client.trim();
        } 
        String system = p.getProperty( SYSTEM_PROPERTY_NAME, "UNKNOWN");
        if (system != null ) {
            system = system.trim();
        } 
        String subsystem = p.getProperty( SUBSYSTEM_PROPERTY_NAME, "UNKNOWN" );
        if (subsystem != null ) {
            subsystem = subsystem.trim();
        } 
        AlarmHandlerManager ahm = getHandlerManager(client, system, subsystem);
        String handlers = p.getProperty( HANDLERS_PROPERTY_NAME );
        // No default here: without at least one handler, every send would fail with "All alarm
        // handlers failed".
        if (handlers == null) {
            throw new AlarmException("Alarm handlers not defined");
        }
        // Each comma separated entry is taken as a fully qualified handler class name.
        String[] handlerNames = StringUtil.split( handlers, "," );

        for (int i=0; i<handlerNames.length; i++) {
            String handlerName = handlerNames[i];
            // One failing handler stops the loop and its AlarmException reaches the caller, so
            // later handlers in the list are not added.
            ahm.addAlarmHandler( handlerName, p );
        }
        return ahm.getAlarmSender();
     }
    
    
    /**
     * Returns AlarmHandlerManager when given the information about the client's client,
     * system, and sub system names.
     *
     * @param client Client's client name
     * @param system Client's system name
     * @param subSystem Client's sub system name
     * @return The handler manager that is able to manage alarm handlers
     */
    public static AlarmHandlerManager getHandlerManager(String client, String system,
                                                        String subSystem) throws AlarmException {
        // Any failure, including one that is already an AlarmException, is logged and wrapped
        // again.
        try {
	    // we return AlarmHandlerManager, not AlarmProducer in any case
            AlarmHandlerManager manager = new AlarmHandlerHolder(client, system, subSystem);
            return manager;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to construct alarm handler holder", e);
            throw new AlarmException("Unknown exception caught while constructing "
                                       + "AlarmHandlerHolder", e);
	}
    }
 
    
    
    /**
     * Creates a concrete alarm handler implementation by
     * constructing a class which name is the same as given type.
     * The handler is initialised with the specified properties.
     *
     * @param type The alarm handler type
     * @param handlerProperties Properties for configuring the handler instance.
     *                          There are different properties depending on the
     *                          implementation.
     * @return Returns a handler implementation
     * @throws AlarmException Thrown if the alarm handler fails to initialise
     *                        or if it has invalid type
     */
    public static AlarmHandlerBase createHandler(String type,
                                                 Properties handlerProperties)
                                                          throws AlarmException {
        if ((null == type) || "".equals(type)) {
            throw new AlarmException("Invalid alarm handler type.");
        } 
	Class<?> hClass = null;
	try {
            // The type is a class name; the AlarmHandlerType constants give the bundled ones.
            hClass = Class.forName(type);
	} catch (ClassNotFoundException cnfe) {
            throw new AlarmException("Invalid alarm handler type.", cnfe);
	} catch (Exception e) {
	    throw new AlarmException("Invalid alarm handler type.", e);
        }
	try {
	    // The class needs a public no-argument constructor; a wrong class type fails the cast and
	    // is reported like any other error.
	    AlarmHandlerBase handler = (AlarmHandlerBase)hClass.newInstance();
	    handler.initialise(handlerProperties);
	    return handler;
	} catch (Exception e) {
	    // The cause is only turned into text in the message and is not chained.
	    throw new AlarmException("could not instantiate alarm handler class ("
	                                     + type + "): " + e );
	}  
   }
    
 
}
