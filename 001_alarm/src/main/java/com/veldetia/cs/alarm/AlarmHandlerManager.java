package com.veldetia.cs.alarm;

import java.util.Properties;

/**
 * Interface for managing concrete alarm handler instances.
 *
 * A typical configuration example:
 * <pre>
 *
 *      Properties p = new Properties();
 *
 *      try {
 *          AlarmHandlerManager manager = AlarmHandlerHelper.getHandlerManager(
 *                                   CLIENT_ID, SYSTEM_ID, SUBSYSTEM_ID );
 *          String handlerId = manager.addAlarmHandler(AlarmHandlerType.SNMP_HANDLER, p );
 *          // store handlerId if may wish to remove the handler later
 *          AlarmProducer prod = manager.getAlarmSender();
 *          prod.sendAlarm( aevent );
 *       } catch( AlarmException ae) {
 *       ...
 *       }
 *
 * </pre>
 */
public interface AlarmHandlerManager {
    /**
     * Use this method to add additional alarm handlers to be used
     * by the AlarmProducer part of this class. Additional alarm handlers
     * can be added dynamically.
     * On the other hand, use this method carefully as it is easy to
     * flood the alarm receivers with alarm data.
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
    public String addAlarmHandler(String type, Properties handlerProperties)
	                                                    throws AlarmException;
    /**
     * Use this method to remove registered alarm handlers.
     * Use the handlerIds which were assigned to the handlers
     * when they were added to the manager.
     *
     * @param handlerId handler id of the one to be removed
     * @throws AlarmException Thrown with a descriptive message if
     *                        the specified handler cannot be removed.
     */    
    public void removeAlarmHandler(String handlerId) throws AlarmException;

    /** 
     * Returns the AlarmProducer that is responsible for sending the alarms
     *
     * @return AlarmProducer
     */
    public AlarmProducer getAlarmSender() throws AlarmException;         
}
