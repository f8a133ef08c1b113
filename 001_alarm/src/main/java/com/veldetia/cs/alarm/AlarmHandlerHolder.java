package com.veldetia.cs.alarm;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The default implementation of {@link AlarmHandlerManager} and {@link AlarmProducer} interfaces.
 * It supports the following features:
 * <ul>
 * <li>Sending alarms to the specified handlers
 * <li>Clearing alarms
 * </ul>
 */
public class AlarmHandlerHolder implements AlarmProducer, AlarmHandlerManager {
    
    /**
     * Not the same key as the helper's config_file property; this one names the severity mapping
     * file.
     */
    public static final String ALARM_CONFIG_FILE_PROPERTY_NAME = "com.veldetia.cs.alarm.alarm_config_file";

    private Logger logger = Logger.getLogger("com.veldetia.cs.alarm");
    private String alarmIdPrefix = "ALARM_ID_";
    private Properties dummyProperties = new Properties();
    /**
     * Static, so handler ids stay unique across all holders in the JVM, e.g. "file_1" and then
     * "file_2" even in two holders.
     */
    private static final AtomicInteger handlerIdSeq = new AtomicInteger();
    
    private String clientId;
    private String systemName;
    private String subSystemName;
    /**
     * Static and shared by all holders, so the generated ids never repeat within a JVM until the
     * int overflows.
     */
    private static final AtomicInteger alarmCounter = new AtomicInteger();

    private List<AlarmHandlerBase> alarmHandlers = new ArrayList<AlarmHandlerBase>();
    
    // map of list of AlarmEntries, i.e. 
    // <handler id, list of AlarmEntries >
    private Map<String, List<AlarmEntry>> alarmIds = new HashMap<String, List<AlarmEntry>>();
    private Map<String, AlarmSeverity> severityMap = new HashMap<String, AlarmSeverity>();


    /**
     * Constructor for the holder class. If the system property
     * ALARM_CONFIG_FILE_PROPERTY_NAME is set, the alarm config file it names is read.
     * If the constructor can't parse the configuration file an exception is thrown.
     *
     * @param client Name of the client
     * @param system Name of the system
     * @param subSystem Name of the sub system
     */
    public AlarmHandlerHolder(String client, String system,
                              String subSystem) throws AlarmException {
	// Empty names are refused because they would end up as the client, system and sub system of
	// every alarm sent.
	if ((null == client) || ("".equals(client))) {
            throw new AlarmException("Client name can't be null or empty");
        }
	if ((null == system) || ("".equals(system))) {
            throw new AlarmException("System name can't be null or empty");
        }
	if ((null == subSystem) || ("".equals(subSystem))) {
            throw new AlarmException("Sub system name can't be null or empty");
        }
        clientId = client;
	systemName = system;
	subSystemName = subSystem;

        String configFile = System.getProperty(ALARM_CONFIG_FILE_PROPERTY_NAME);
        // The mapping file is optional; without it every error id maps to INVALID.
        if( configFile != null ) {
            if (!(parseConfig(configFile))) {
                throw new AlarmException("Failed to parse alarm config file: " + configFile );
            }
        }    
    }    
        
 
    /**
     * Call this method to define if the ids of the alarms sent to the alarm handlers
     * should be stored, so that they can be cleared using the clearAlarm-method.
     * Only the alarm ids are stored, so the alarm details are not included.
     * <p>
     * Note that the alarm handler manager can only clear alarms which are stored in it.
     *
     * @param store true if the handlers should store uncleared alarms, 
     *              false if not
     */  
    public synchronized void storeUnclearedAlarms(boolean store) {
	// Only handlers already added are changed; one added later keeps its own default, which is not
	// to store.
	for (int i = 0; i < alarmHandlers.size(); i++) {
	    AlarmHandlerBase ahb = alarmHandlers.get(i);
	    if (null != ahb) {
	        ahb.storeUnclearedAlarms(store);
	    }
	}
    }
	

    /**
     * Constructs severity (MINOR), generation time, client, system, and sub system names
     * and sends the alarm to the alarm handlers.
     *
     * @param alarmMessage Message related to the alarm
     * @return id of the sent alarm message
     */
    public synchronized String sendAlarm(String alarmMessage)
                                         throws AlarmSendFailure {
	
        AlarmEvent alarm = new AlarmEvent();
        alarm.setClientID(clientId);
        alarm.setSystemName(systemName);
        alarm.setSubSystemName(subSystemName);
        alarm.setAlarmGenerationDate(new Date());
        alarm.setAlarmSeverity(AlarmSeverity.MINOR);
        alarm.setAlarmMessage(alarmMessage);
	return sendAlarm(alarm);
    }   
    
    /**
     * Constructs generation time, client, system, and sub system names
     * and sends the alarm to the alarm handlers.
     *
     * @param severity alarm severity
     * @param alarmMessage Message related to the alarm
     * @return id of the sent alarm message
     */
    public synchronized String sendAlarm(AlarmSeverity severity, 
                                         String alarmMessage)
                                         throws AlarmSendFailure {
	
        AlarmEvent alarm = new AlarmEvent();
        alarm.setClientID(clientId);
        alarm.setSystemName(systemName);
        alarm.setSubSystemName(subSystemName);
        alarm.setAlarmGenerationDate(new Date());
        alarm.setAlarmSeverity(severity);
        alarm.setAlarmMessage(alarmMessage);
	return sendAlarm(alarm);
    }   
                                      
    /**
     * Constructs generation time, client, system, and sub system names
     * and sends the alarm to the alarm handlers.
     *
     * @param severity the given severity of the alarm
     * @param errorId error id (i.e. the id that is given to the alarm with certain 
     *                message, for example "CC00001") or null if not available
     * @param alarmMessage message of the alarm
     * @return id of the sent alarm message
     */
    public synchronized String sendAlarm(AlarmSeverity severity, String errorId, 
                                         String alarmMessage)
                                         throws AlarmSendFailure {
	
	AlarmEvent alarm = new AlarmEvent();
        alarm.setClientID(clientId);
        alarm.setSystemName(systemName);
        alarm.setSubSystemName(subSystemName);
	alarm.setAlarmGenerationDate(new Date());
	alarm.setAlarmSeverity(severity);
        alarm.setAlarmID(errorId);
	alarm.setAlarmMessage(alarmMessage);
	return sendAlarm(alarm);
    }

    /**
     * Sends the given alarm to all the alarm handlers. If the alarm has no alarm id,
     * the generated internal alarm id is set to it.
     * <p>
     * A logger with level INFO is used to inform the admin if sending to a handler
     * fails.
     * 
     * @param alarm AlarmEvent with all the values filled in 
     * @return id of the sent alarm
     */
    public synchronized String sendAlarm(AlarmEvent alarm)
                                         throws AlarmSendFailure {

	if (null == alarm) {
	    throw new AlarmSendFailure("AlarmEvent can't be null.");
	}
	logger.log(Level.FINEST, "Sending an alarm to alarm handler(s).");

	boolean sendOk = false;
	// Taken before any handler is tried, so a counter value is used up even when every handler
	// fails.
	String  internalAlarmId  = alarmIdPrefix + alarmCounter.getAndIncrement();

	// A caller-supplied id is kept; only a missing or empty one is replaced by the generated
	// internal id.
	if (( null == alarm.getAlarmID() ) || ("".equals(alarm.getAlarmID()))) {
	    alarm.setAlarmID(internalAlarmId);
	}

	for (AlarmHandlerBase ahb: alarmHandlers) {
	    if (null != ahb) {
		try {
                    // ahb.sendAlarm returns the alarmId that is generated by the underlying 
                    // alarm handler, so the ID is different depending on the alarm handler
                    // implementation.
		    String externalAlarmId = ahb.sendAlarm(alarm);
		    if (null == externalAlarmId) {
		        // A handler returning null gets the internal id as its external id, so
		        // clearAlarm() still has something to pass it.
		        externalAlarmId = internalAlarmId;
		    }
		    sendOk = true;

		    if ((ahb.storeUnclearedAlarms())&&(ahb.isClearSupported())) {
		        List<AlarmEntry> alarms = alarmIds.get(ahb.getHandlerId());
			// The list can be missing only if the handler was put in some way other than
			// addAlarmHandler(); such alarms are simply not stored.
			if (null != alarms) {
			    alarms.add( new AlarmEntry(internalAlarmId, externalAlarmId));
			}
	            }
		} catch (AlarmException ae) {
		    logger.log(Level.INFO, "Failed to send alarm to "
	                               + ahb.getHandlerId() + ". Exception " + ae );
		}
	    }
	}
	if (sendOk) {
	    logger.log(Level.FINEST, "Alarm succesfully sent to alarm handler(s).");
	    return internalAlarmId;
	} else {
	    // Thrown only when no handler accepted it, including when there are no handlers at all.
	    throw new AlarmSendFailure("All alarm handlers failed.");
	}   
    }
   
    /**
     * This function searches for the severity for the given error id.
     * If the error id is found in the severity mapping, the severity which is attached 
     * to it is returned.
     * If no severity is attached for the given error id, AlarmSeverity.INVALID is returned.
     * 
     * @param errorId error id of the message for which the severity is searched for
     * @return AlarmSeverity instance for the given error id
     */
    private AlarmSeverity getSeverity(String errorId) {
        AlarmSeverity severity = severityMap.get(errorId);
        // An unknown or null error id gives INVALID rather than null, so the event always carries
        // a severity.
        return (severity != null) ? severity : AlarmSeverity.INVALID;        
    }

    
    /**
     * Constructs generation time, client, system, and sub system names
     * and sends the alarm to the alarm handlers. The severity is looked up
     * for the error id from the severity mapping read from the configuration file.
     */
    public String sendAlarm(String errorId, String alarmMessage) throws AlarmSendFailure {
	
        AlarmEvent alarm = new AlarmEvent();
        alarm.setClientID(clientId);
        alarm.setSystemName(systemName);
        alarm.setSubSystemName(subSystemName);
        alarm.setAlarmGenerationDate(new Date());
        alarm.setAlarmSeverity(getSeverity(errorId));
        alarm.setAlarmID(errorId);
        alarm.setAlarmMessage(alarmMessage);
        return sendAlarm(alarm);
    }

    
    
    /**
     * Clears all the stored alarms from all the alarm handlers, if they 
     * support this.
     */
     public synchronized void clearAllAlarms() throws ClearAlarmNotSupported {

	for (int i=0; i<alarmHandlers.size(); i++) {
	    AlarmHandlerBase ahb = alarmHandlers.get(i);
            // Handlers that do not store are skipped entirely, because nothing was ever recorded
            // for them.
            if ((null != ahb) && (ahb.storeUnclearedAlarms())) {
    	        List<AlarmEntry> alarms = alarmIds.get(ahb.getHandlerId());
                if ((ahb.isClearSupported()) && (null != alarms)) {
                    // Loop through all the stored alarm ids for this handler
                    AlarmEntry ae = null;
                    
                    for (int index=0; index<alarms.size(); index++) {
                        ae = alarms.get(index);
                        // A failure on one stored id is ignored so the remaining ids are still
                        // cleared.
                        try {
                            ahb.clearAlarm(ae.getExternalId());
                        } catch (AlarmException aex) {
                            // Do nothing
                        }
                    }
                }
                // The stored ids are dropped even if clearing failed, so a repeated call does not
                // send the same clears again.
                if (null != alarms) {
                   alarms.clear();
                }
            }
        }
    }
    
    /**
     * Clears the alarm with the given id from all the alarm handlers which
     * support clearing of alarms and have the alarm stored. If the given id
     * does not exist, nothing is done.
     *
     * @param id the id of the alarm to be cleared 
     * @throws InvalidAlarmId thrown if the id is null or empty
     */
    public synchronized void clearAlarm(String id) throws ClearAlarmNotSupported,
                                 InvalidAlarmId {
	
        
        // Checked before any handler is touched, so an empty id fails even when nothing is stored.
        if ((null == id) || ("".equals(id))) {
	    throw new InvalidAlarmId("Alarm id must be given.");
	} 
        
        // Loop through all the handlers which support clearing of alarms
	for(int i=0; i<alarmHandlers.size(); i++) {
	    AlarmHandlerBase ahb = alarmHandlers.get(i);
	    if ((null != ahb)&&(ahb.isClearSupported())) {
        	List<AlarmEntry> alarms = alarmIds.get(ahb.getHandlerId());
		if (null != alarms) {
		    // Check if the given id matches any of the stored alarm ids            
		    AlarmEntry ae = null;
		    int index;
		    
                    for (index=0; index<alarms.size(); index++) {
			// Compares the entry with a String, which matches on the internal id that sendAlarm()
			// returned.
			if (alarms.get(index).equals(id)) {
                            ae = alarms.get(index);
                            // Only the first matching entry is cleared; later entries with the
                            // same internal id stay stored.
                            break;
			}
		    }
		    if (ae != null) {
			try {

			    ahb.clearAlarm(ae.getExternalId());
		        } catch (ClearAlarmNotSupported cans) {
                            // Do nothing, no exception is thrown out from this function
			}

 			// Removed even when the handler refused, so the id is not tried again; an id nobody
 			// stored is ignored silently.
 			alarms.remove(index);
		    }
                }
            }
        }	
    }
    
       
    /** 
     * Adds an alarm handler of the given type.
     * Additional alarm handlers can be added while the holder is in use.
     * To use one alarm handler type with different parameters, 
     * a new handler has to be added with the required parameters.
     *
     * @param type A handler identifier specifying the kind of alarm handler
     *             to be used. There are a number of implementations provided
     *             in this package: for example, for SNMP support 
     *             com.veldetia.cs.alarm.snmp.SnmpAlarmHandler,            
     *             and for Java Messaging Service: com.veldetia.cs.alarm.jms.JmsAlarmHandler
     * @param handlerProperties Properties for configuring the handler instance.
     *                          There are different properties depending on the
     *                          implementation.
     * @return handlerId of the newly added alarm handler
     */
    public synchronized String addAlarmHandler( String type,
                                                Properties handlerProperties )
                                                throws AlarmException {

	if ((null == type) || ("".equals(type))) {
	    throw new AlarmException("Invalid alarm handler type.");
	}  
	if (null == handlerProperties) {
	    // A shared empty Properties stands in for null so handler initialise() code always gets a
	    // non-null object.
	    handlerProperties = dummyProperties;  
	}  
	AlarmHandlerBase ahb = AlarmHandlerHelper.createHandler( type, handlerProperties );
	if ( null == ahb ) {
            throw new AlarmException("Invalid alarm handler " + type );
	}
	alarmHandlers.add(ahb);
	String protocol = ahb.getProtocol();
	String handlerId =  createHandlerId(protocol);
	ahb.setHandlerId(handlerId);
	// Add new storage for the alarm ids even if the handler does not 
	// have a clear -function
	alarmIds.put(handlerId, new ArrayList<AlarmEntry>());
	return handlerId;
    }

    /**
     * Use this method to remove registered alarm handlers.
     * Use the handlerIds which were assigned to the handlers
     * when they were added to the manager.
     *
     * @param handlerId handler id of the one to be removed
     * @throws AlarmException Thrown with a descriptive message if
     *                        the specified handler cannot be removed.
     */
    public synchronized void removeAlarmHandler( String handlerId )
                                                 throws AlarmException {

	if ((null == handlerId) || ("".equals(handlerId))) {
	    throw new AlarmException("Invalid handler id.");
        }
	for (int i=0; i<alarmHandlers.size(); i++) {
	    AlarmHandlerBase ahb = alarmHandlers.get(i);
	    // Matches on the manager-assigned id; the first match is removed and the loop returns.
	    if ((null != ahb) && (handlerId.equals(ahb.getHandlerId()))) {
	        alarmHandlers.remove(i);
                // Also remove the stored alarm entries
                alarmIds.remove(ahb.getHandlerId());
	        return;
	    }
  	}
	// Reached for an id that was never issued or was already removed.
	throw new AlarmException("No such alarm handler: "+handlerId);
    }
     
    private String createHandlerId( String prefix ) {
	return prefix + "_" + handlerIdSeq.incrementAndGet();
    } 

    
    /** 
     * Returns the AlarmProducer that is responsible for sending the alarms
     *
     * @return AlarmProducer
     */
    public AlarmProducer getAlarmSender() throws AlarmException {
        // The holder is its own producer, so sends go through the same handler list this manager
        // edits.
        return this;
    }
    
    
    
    /**
     * This functions parses the given configuration file and reads the
     * severity mapping from it. Each line that is not empty and does not
     * begin with "#" holds the alarm id, two unused tokens and the severity,
     * separated with tabs and/or spaces.
     *
     */
    private boolean parseConfig(String configFileName) {

	String line = "";

	try (FileReader cFile = new FileReader(configFileName)) {

            BufferedReader cFileBr = new BufferedReader(cFile);
            // Format per line: alarmId, two unused tokens, severity; for example "CC00001 a b
            // MAJOR" maps CC00001 to MAJOR.
            while ((line=cFileBr.readLine())!=null) {
        	//Leave # lines out
        	if (line.trim().startsWith("#")) {
        	    continue;
        	}
        	if (line.trim().length()<1) {
            	   continue;
                }
		// Splits on the default whitespace set of space, tab, newline, carriage return and form
		// feed.
		StringTokenizer st = new StringTokenizer(line);

		logger.log(Level.FINEST, "Read line: <"+line+">");

                String alarmId = st.nextToken();
                // skip the two unused tokens
                st.nextToken();
                // A line with fewer than four tokens throws NoSuchElementException, which the
                // general catch turns into false, failing the whole parse.
                st.nextToken();
 	        AlarmSeverity severity = AlarmSeverity.parseSeverity(st.nextToken());

                // A repeated alarm id keeps the severity from its last line.
                severityMap.put( alarmId, severity );
	    }
	    return true;
        } catch (FileNotFoundException fnfe) {
            logger.log(Level.WARNING, "Config file does not exist: "+fnfe);
	    return false;
        } catch (Exception e) {
	    logger.log(Level.WARNING, "Exception caught while reading config file: "+e);
	    return false;
        }
    }


}
