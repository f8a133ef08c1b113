package com.veldetia.cs.alarm;

/**
 * Interface containing the alarm handler type definitions for
 * the default implementation of the alarm library.
 */
public interface AlarmHandlerType {
    
    /**
     * Fully qualified class names, handed straight to Class.forName() by the helper.
     */
    public String AD_HANDLER = "com.veldetia.cs.alarm.ad.AdAlarmHandler";
    public String SNMP_HANDLER = "com.veldetia.cs.alarm.snmp.SnmpAlarmHandler";            
    public String JMS_HANDLER = "com.veldetia.cs.alarm.jms.JmsAlarmHandler";  
    public String DUMMY_HANDLER = "com.veldetia.cs.alarm.dummy.DummyAlarmHandler";  
    public String FILE_HANDLER = "com.veldetia.cs.alarm.file.FileAlarmHandler";
}
