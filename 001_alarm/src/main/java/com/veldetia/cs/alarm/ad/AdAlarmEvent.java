package com.veldetia.cs.alarm.ad;

import com.veldetia.cs.alarm.AlarmEvent;
import com.veldetia.cs.alarm.AlarmSeverity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents an alarm in a format which can be directly sent to
 * alarm dispatcher.
 * 
 */
public class AdAlarmEvent{

    /**
     * Value written into the VERSION tag by the alarm constructor; the default constructor writes
     * its own literal instead.
     */
    private String version = "1";
    
    private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");

    /**
     * Longest value sent under protocol version 16; longer values are cut by getAlarmValues.
     */
    public static final int MAX_VALUE_LEN_16 = 128;
    /**
     * Longest value sent under protocol version 18.
     */
    public static final int MAX_VALUE_LEN_18 = 512;

    //The order of tags should be in this order
    private static final int VERSION = 0;
    private static final int CLIENT = 1;
    private static final int APPL = 2;
    private static final int SUB = 3;
    private static final int DATE = 4;
    private static final int TIME = 5;
    private static final int CODE = 6;
    private static final int CATEG = 7;
    private static final int TYPE = 8;
    private static final int SEVERITY = 9;
    private static final int CA_TEXT = 10;
    private static final int AL_TEXT = 11;
    private static final int ADD_TEXT = 12;
    private static final int QUIT = 13;
    
    /**
     * Tag names, indexed by the constants above. QUIT carries no "=" and is always paired with an
     * empty value, so it goes out as the bare word.
     */
    private static String[] adVer16Tags = {"VERSION=","CLIENT=","APPLICATION=",
            "SUBSYSTEM=","DATE=","TIME=","ERRCODE=","CATEGORY=","EVENTTYPE=",
            "SEVERITY=","CATEG_TEXT=","ALARMTEXT=","ADDTEXT=","QUIT"};

    /**
     * Every message sends exactly this many tag lines, one per entry, for both protocol versions.
     */
    public static final int TAG_CNT_16 = adVer16Tags.length;    //The number of different AD tags
    
    /**
     * Holds one value per tag at the same index; both constructors fill every slot, so none is
     * null unless an accessor returned null.
     */
    private String[] adVer16Values = new String[TAG_CNT_16];
    
    /**
     * Constructor used for default values.
     */
    public AdAlarmEvent(){
        adVer16Values[VERSION] = "1";
        adVer16Values[CLIENT] = "Default client id";
        adVer16Values[APPL] = "Unknown application";
        adVer16Values[SUB] = "Unknown subsystem";
        Date d = new Date();
        // Date and time come from the same Date object, so both describe one instant.
        adVer16Values[DATE] = sdfDate.format(d);
        adVer16Values[TIME] = sdfTime.format(d);
        adVer16Values[CODE] = "Unknown code";
        adVer16Values[CATEG] = "Unknown category";
        adVer16Values[TYPE] = "Unknown type";
        // The severity is sent as the decimal int of the AlarmSeverity, not its name.
        adVer16Values[SEVERITY] = ""+AlarmSeverity.MINOR.intValue();
        adVer16Values[CA_TEXT] = "No explanation available for category";
        adVer16Values[AL_TEXT] = "Unknown alarm";
        adVer16Values[ADD_TEXT] = "No additional information";
        adVer16Values[QUIT] = "";
    }

    /**
     * Constructor used for actual alarms.
     * @param ae    Alarm values.
     * @param ac    Alarm definition.
     */
    public AdAlarmEvent(AlarmEvent ae, AlarmMapping ac){
        adVer16Values[VERSION] = version;
        adVer16Values[CLIENT] = ae.getClientID();
        adVer16Values[APPL] = ae.getSystemName();
        adVer16Values[SUB] = ae.getSubSystemName();
        Date d = ae.getAlarmGenerationDate();
        adVer16Values[DATE] = sdfDate.format(d);
        adVer16Values[TIME] = sdfTime.format(d);
        adVer16Values[CODE] = ae.getAlarmID();
        adVer16Values[CATEG] = ac.getCategory().getCategoryName();
        adVer16Values[TYPE] = ac.getErrorType();
        // When the mapping has no severity, the event's own severity is used as is, even if it is
        // also INVALID.
        if(ac.getSeverity() == AlarmSeverity.INVALID){
            adVer16Values[SEVERITY] = ""+ae.getAlarmSeverity().intValue();
        }
        else{
            // When both have a severity, the event's wins; the mapping only fills in when the
            // event severity is INVALID.
            if(ae.getAlarmSeverity().intValue() != AlarmSeverity.INVALID.intValue())
                adVer16Values[SEVERITY] = ""+ae.getAlarmSeverity().intValue();
            else
                adVer16Values[SEVERITY] = ""+ac.getSeverity().intValue();
        }
        adVer16Values[CA_TEXT] = ac.getCategory().getCategoryExaplanation();
        adVer16Values[AL_TEXT] = ac.getExplanation();
        // Each tag line ends with a newline, so a newline inside the message would split it into
        // two protocol lines.
        adVer16Values[ADD_TEXT] = ae.getAlarmMessage().replace('\n',' ');
                //Replace newlines with whitespaces in the message
        adVer16Values[QUIT] = "";
    }

    /**
     * Get all AD tag names depending on the requested AD protocol version.
     * @param protVersion The number of the requested protocol version.
     * @return  The array of tag names in the order in which they should appear in the
     *          AD protocol message.
     */
    public String[] getAlarmTags(int protVersion){
        // Any version other than 16 or 18 yields null, which the sender treats as a failure.
        if( !(protVersion==16 || protVersion==18)) return null;
        return adVer16Tags; //Tags are the same in all versions.
    }

    /**
     * Get all tag values, possibly truncated, depending on the requested AD protocol version.
     * @param protVersion The number of the requested protocol version.
     * @return Array of tag values (in correct order). Tag values are truncated so that the
     *         maximum size of a single message can be achieved. Returns null if the requested
     *         protocol version is not supported.
     */
    public String[] getAlarmValues(int protVersion){
        // Example: under version 16 a 300-character value is cut to its first 128 characters;
        // under version 18 it is kept whole.
        int maxValueLen = 0;
        switch(protVersion){
            case 16:
                maxValueLen = MAX_VALUE_LEN_16;
                break;
            case 18:
                maxValueLen = MAX_VALUE_LEN_18;
                break;
            default:
                return null;
        }
        String[] retValues = new String[adVer16Values.length];
        // Only values longer than the limit are copied as substrings; the stored values are never
        // changed.
        for(int i=0;i<retValues.length;i++){
            String val = adVer16Values[i];
            if(val.length() > maxValueLen)
                retValues[i] = adVer16Values[i].substring(0,maxValueLen);
            else
                retValues[i] = adVer16Values[i];
        }
        return retValues;
    }

    /**
     * Get all tags in AD16 format.
     * @return  The string representation of the alarm including all tags. The returned
     *          values are not truncated or altered. This method does not
     *          check the maximum length of the values.
     */
    @Override
    public String toString(){
        // Each pair ends with ", ", so the result has a trailing separator and includes the bare
        // QUIT tag.
        String alarm = "";
        for(int i=0;i<adVer16Tags.length;i++){
            alarm += adVer16Tags[i]+adVer16Values[i]+", ";
        }
        return alarm;
    }

}
