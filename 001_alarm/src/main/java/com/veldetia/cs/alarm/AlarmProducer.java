package com.veldetia.cs.alarm;

/**
 * Interface for sending alarms, i.e. sending alarm data 
 * to handler specific method and from those to the alarm server
 * using an implementation specific format.
 */
public interface AlarmProducer {

     /**
     * Send the alarm and message to the alarm handler.
     *
     * @param alarm AlarmEvent with all values filled in 
     * @return String id of the sent alarm
     *         The id is built as ALARM_ID_x
     *         x is a counter that is increased for each new alarm 
     * @throws AlarmSendFailure Thrown with a descriptive message
     *                          if the alarm cannot be sent to any of the 
     *                          alarm handlers
     */
     public String sendAlarm(AlarmEvent alarm) throws AlarmSendFailure;
     
    /**
     * Constructs severity, generation time, client, system, and sub system names
     * and sends the alarm to the alarm handler specific method.
     *
     * @param alarmMessage Message related to the alarm
     * @return id of the sent alarm message
     * @throws AlarmSendFailure Thrown with a descriptive message
     *                          if the alarm cannot be sent to any of the 
     *                          alarm handlers
     */
     public String sendAlarm(String alarmMessage) throws AlarmSendFailure;
     
     
     
    /**
     * Constructs generation time, client, system, and sub system names
     * and sends the alarm to the alarm handler specific method.
     *
     * @param severity alarm severity
     * @param alarmMessage Message related to the alarm
     * @return id of the sent alarm message
     * @throws AlarmSendFailure Thrown with a descriptive message
     *                          if the alarm cannot be sent to any of the 
     *                          alarm handlers
     */
     public String sendAlarm(AlarmSeverity severity, String alarmMessage) throws AlarmSendFailure;
    
    /**
     * Constructs generation time, client, system, and sub system names
     * and sends the alarm to the alarm handler specific method.
     *
     * @param severity alarm severity
     * @param errorId error id (i.e. the id that is given to the alarm with certain 
     *                message, for example "CC00001")
     * @param alarmMessage Message related to the alarm
     * @return id of the sent alarm message
     * @throws AlarmSendFailure Thrown with a descriptive message
     *                          if the alarm cannot be sent to any of the 
     *                          alarm handlers
     */
     public String sendAlarm(AlarmSeverity severity, String errorId, String alarmMessage) throws AlarmSendFailure;

    /**
     * Constructs generation time, client, system, and sub system names
     * and sends the alarm to all the alarm implementation specific methods.
     * Read severity from the severityMap -mapping.
     *
     * @param errorId error id of the alarm
     * @param alarmMessage Message related to the alarm
     * @return id of the sent alarm message
     * @throws AlarmSendFailure Thrown with a descriptive message
     *                          if the alarm cannot be sent to any of the 
     *                          alarm handlers
     */
     public String sendAlarm(String errorId, String alarmMessage) throws AlarmSendFailure;
     
     
    /**
     * Removes the alarm from all the handlers which support this
     *
     * @param id Id of the alarm to be removed
     * @throws ClearAlarmNotSupported thrown if the handler does not support
     *                                clearing of alarms
     * @throws InvalidAlarmId thrown if no valid id is given
     */        
     public void clearAlarm(String id) throws ClearAlarmNotSupported, InvalidAlarmId;
     
     
    /**
     * Removes all the sent alarms from all the handlers
     *
     * @throws ClearAlarmNotSupported thrown if the handler does not support
     *                                clearing of alarms
     */        
     public void clearAllAlarms() throws ClearAlarmNotSupported;
     
}
