package com.veldetia.cs.alarm.ad;

import com.veldetia.cs.alarm.AlarmSeverity;

/**
 * Class for representing information about an alarm.
 * The information about an alarm. This information defines additional information about
 * an alarm which is added to the alarm to include it in the Alarm Dispatcher alarm format.
 */
public class AlarmMapping{

    /**
     * Set to "No ID" by the no-argument constructor.
     */
    private String alarmId;
    private ErrorCategory errorCategory;
    private String errorType;   // A number from 0 to 5 once set through setErrorType.
    private AlarmSeverity severity;
    private String errorExplanation;
    
    /**
     * Defaults leave severity INVALID, which tells AdAlarmEvent to take the severity from the
     * event.
     */
    public AlarmMapping(){
        alarmId = "No ID";
        errorCategory = new ErrorCategory("Unknown category","No explanation");
        // This placeholder is not a numeric code; it only becomes "0" once passed through
        // setErrorType.
        errorType = "Unknown error type";
        severity = AlarmSeverity.INVALID;
        errorExplanation = "No explanation available";
    }
    
    public AlarmMapping(String id){
        alarmId = id;
        errorCategory = new ErrorCategory("Unknown category","No explanation");
        errorType = "Unknown error type";
        severity = AlarmSeverity.INVALID;
        errorExplanation = "No explanation available";
    }
    
    /**
     * @return the alarmId
     */
    public String getAlarmId() {
        return alarmId;
    }

    /**
     * @param id the alarmId to set
     */
    public void setAlarmId(String id) {
        this.alarmId = id;
    }

    public ErrorCategory getCategory(){
        return errorCategory;
    }

    /**
     * @param cat the category to set
     */
    public void setCategory(ErrorCategory cat){
        this.errorCategory = cat;
    }

    /**
     * @return the errorType
     */
    public String getErrorType() {
        return errorType;
    }

    /**
     * Stores the numeric code of the given error type name; unknown names map to "0".
     * @param type the errorType to set
     */
    public void setErrorType(String type) {
        // Example: "qos" gives "4"; matching is exact and case-sensitive, so "QoS" gives "0".
        this.errorType = type;
        if("processing".equals(type))errorType = "1";
        else if("communication".equals(type))errorType = "2";
        else if("equipment".equals(type))errorType = "3";
        else if("qos".equals(type))errorType = "4";
        else if("environmental".equals(type))errorType = "5";
        else errorType = "0";
    }

    /**
     * @return the severity
     */
    public AlarmSeverity getSeverity(){
        return severity;
    }

    /**
     * @param sev the severity to set
     */
    public void setSeverity(AlarmSeverity sev) {
        this.severity = sev;
    }
    
    /**
     * @return the explanation
     */
    public String getExplanation() {
        return errorExplanation;
    }

    /**
     * @param expl the explanation to set
     */
    public void setExplanation(String expl) {
        this.errorExplanation = expl;
    }

    @Override
    public String toString(){
        return "id: "+alarmId+",  cat: "+errorCategory+", type: "+errorType+", expl: "+errorExplanation;
    }
}
