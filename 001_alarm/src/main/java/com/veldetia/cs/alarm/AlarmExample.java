package com.veldetia.cs.alarm;

import java.util.Properties;

/**
 * Example start of the alarm library: creates a producer from the properties
 * file named by the system property com.veldetia.cs.alarm.config_file and
 * sends alarms with the sendAlarm forms.
 */
public class AlarmExample {

    public static void main(String[] args) throws AlarmException {
        AlarmProducer producer = AlarmHandlerHelper.createProducer();
        String id = producer.sendAlarm("Disk almost full");
        System.out.println("Sent " + id);
        System.out.println("Sent " + producer.sendAlarm(AlarmSeverity.MAJOR, "CC00001", "Database connection lost"));
        // The severity of this one comes from the file of com.veldetia.cs.alarm.alarm_config_file.
        System.out.println("Sent " + producer.sendAlarm("CC00002", "Queue length over limit"));
        try {
            AlarmHandlerHelper.createHandler(AlarmHandlerType.AD_HANDLER, new Properties()).clearAlarm(id);
        } catch (ClearAlarmNotSupported cans) {
            System.out.println("Clearing " + id + ": " + cans.getMessage());
        }
    }
}
