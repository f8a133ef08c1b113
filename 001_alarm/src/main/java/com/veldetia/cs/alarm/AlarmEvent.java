/*
 * A serializable value object that carries one alarm's system, sub system, client, id, severity,
 * message and generation time, each with a placeholder default until its setter is called. The
 * setters store any value unchecked, including null, and toString prints only the id and the
 * message.
 */
package com.veldetia.cs.alarm;

import java.io.Serializable;
import java.util.Date;

/**
 * Alarm data structure
 */
public class AlarmEvent implements Serializable {  
    /**
     * The fixed serialVersionUID must stay the same, or instances serialized earlier will fail to
     * deserialize.
     */
    private static final long serialVersionUID = 42;

    
    private String systemName = "Unknown system"; 
    private String subSystemName = "Unknown sub system"; 
    private String clientID = "Unknown client"; 
    private String alarmID = "Unknown alarm"; 
    private AlarmSeverity alarmSeverity = AlarmSeverity.INVALID; 
    private String alarmMessage = "No explanation available"; 
    /**
     * The date is taken when the event is constructed, not when it is sent. The getter and setter
     * share this Date object, so changing it from outside changes this event.
     */
    private Date alarmGenerationDate = new Date();

    
    public AlarmEvent () {
	super(); 
    }
    
    public String getSystemName() {
        return this.systemName;
    }
    
    public void setSystemName( String name ) {
        this.systemName = name;
    }
    
    public String getSubSystemName() {
        return this.subSystemName;
    }
    
    public void setSubSystemName( String name ) {
        this.subSystemName = name;
    }
    
    public String getClientID() {
        return this.clientID;
    }
    
    public void setClientID( String id ) {
        this.clientID = id;
    }
    
    public String getAlarmID() {
        return this.alarmID;
    }
    
    /**
     * AlarmHandlerHolder.sendAlarm overwrites a null or empty id here with its generated ALARM_ID_
     * value, which changes the caller's event.
     */
    public void setAlarmID( String id ) {
        this.alarmID = id;
    }
    
    public String getAlarmMessage() {
        return this.alarmMessage;
    }
    
    public void setAlarmMessage( String msg ) {
        this.alarmMessage = msg;
    }
    
    public AlarmSeverity getAlarmSeverity() {
        return this.alarmSeverity;
    }
    
    public void setAlarmSeverity( AlarmSeverity severity ) {
        this.alarmSeverity = severity;
    }
    
    public Date getAlarmGenerationDate() {
        return this.alarmGenerationDate;
    }
    
    public void setAlarmGenerationDate( Date date ) {
        this.alarmGenerationDate = date;
    }
    
    public String toString() {
        // A fresh event prints "Alarm: Unknown alarm, No explanation available", and a null field
        // prints as "null".
        return "Alarm: " + alarmID + ", " + alarmMessage;
    }
}
