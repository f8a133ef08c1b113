/*
 * Forwards alarms to an Alarm Dispatcher over TCP. initialise must run first: it reads host, port,
 * protocol version, the store-uncleared flag and the connect timeout, and it loads the category
 * file before the alarm definition file, because each definition line resolves its category name
 * against the categories already read into errorCategories. sendAlarm looks up the AlarmMapping
 * for the alarm ID in alarmMappings and builds an AdAlarmEvent from the alarm and that mapping.
 * sendAlarmToAdVer16 then opens one socket per alarm and writes one tag=value line at a time,
 * expecting an "OK" reply after each line.
 */
package com.veldetia.cs.alarm.ad;

import com.veldetia.cs.alarm.AlarmEvent;
import com.veldetia.cs.alarm.AlarmException;
import com.veldetia.cs.alarm.AlarmHandlerBase;
import com.veldetia.cs.alarm.AlarmSendFailure;
import com.veldetia.cs.alarm.AlarmSeverity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**Class for forwarding alarms to an Alarm Dispatcher.
 */
public class AdAlarmHandler extends AlarmHandlerBase{

    Logger logger = Logger.getLogger("com.veldetia.cs.alarm");

    private int port;
    private String host;
    private int version;
    private String categoryFileName;
    private String configFileName;
    private List<ErrorCategory> errorCategories = new ArrayList<ErrorCategory>();
    /**
     * Stays -1 unless the timeout property is set; sendAlarmToAdVer16 uses a timed connect only
     * when the value is above zero, so zero or a negative value means a connect with no time
     * limit.
     */
    private int connectTimeout = -1;

    public static final String HOST_PROPERTY_TAG = "alarm.ad.host";
    public static final String PORT_PROPERTY_TAG = "alarm.ad.port";
    public static final String VERSION_PROPERTY_TAG = "alarm.ad.version";
    public static final String STORE_UNCLEARED_ALARMS_TAG = "alarm.ad.store.uncleared";
    public static final String CATEGORY_FILE = "alarm.ad.errlib.categories";
    public static final String CONFIG_FILE = "alarm.ad.errlib.config";
    public static final String CONNECT_TIMEOUT = "alarm.ad.connect_timeout";
    
    private static final String DEFAULT_HOST_NAME = "localhost";
    private static final int DEFAULT_AD_PORT = 2000;
    private static final int DEFAULT_AD_VERSION = 16;

    /**
     * Keyed by the first token of each definition line; a later line with the same ID replaces the
     * earlier mapping.
     */
    private Map<String, AlarmMapping> alarmMappings = new HashMap<String, AlarmMapping>();

    /**
     * Alarm handler constructor.
     * @throws AlarmException
     */
    public AdAlarmHandler() throws AlarmException{
    }

    /**
     * Initialises the alarm handler. This is always the first method to be called
     * after creating the handler.
     * @param prop properties to configure this handler.
     */
    @Override
    public void initialise(Properties prop) throws AlarmException{
        // protocol is not declared here, so it is the field inherited from AlarmHandlerBase.
        protocol = "ad";
        // Null properties are treated as empty, so every setting falls back to its default.
        if(null == prop) prop = new Properties();
        host = prop.getProperty(HOST_PROPERTY_TAG,DEFAULT_HOST_NAME).trim();
        try{
            String portNumber = prop.getProperty(PORT_PROPERTY_TAG,"").trim();
            // A missing or blank port gives 2000; any text that parseInt rejects, such as "20x0",
            // becomes an AlarmException naming the property.
            if("".equals(portNumber)) port = DEFAULT_AD_PORT;
            else port = Integer.parseInt(portNumber);
        }
        catch(Exception e){
            throw new AlarmException("Invalid value set in "+PORT_PROPERTY_TAG);
        }
        try{
            String versionNumber = prop.getProperty(VERSION_PROPERTY_TAG,"").trim();
            // Any integer is accepted here, but sendAlarm only handles 16 and 18, so an
            // unsupported version fails on the first send rather than at initialisation.
            if("".equals(versionNumber)) version = DEFAULT_AD_VERSION;
            else version = Integer.parseInt(versionNumber);
        }
        catch(Exception e){
            throw new AlarmException("Invalid value set in "+VERSION_PROPERTY_TAG);
        }
        // Boolean.valueOf yields true only for "true" in any letter case; any other text, or no
        // value, disables storing.
        storeUnclearedAlarms(Boolean.valueOf(prop.getProperty(STORE_UNCLEARED_ALARMS_TAG,"false").trim()).booleanValue());
        categoryFileName = prop.getProperty(CATEGORY_FILE,"").trim();   //Read category file information
        // This must run before the config file is parsed, because getCategory searches
        // errorCategories; in the reverse order every mapping would get "Unknown category".
        if(!"".equals(categoryFileName)){
            if(!parseCategories())
                throw new AlarmException("Could not get categories from "+categoryFileName);
        }
        else
            logger.log(Level.FINEST,"No category file was specified.");
        configFileName = prop.getProperty(CONFIG_FILE,"").trim();   //Read config file information
        if(!"".equals(configFileName)){
            if(!parseConfig())
                throw new AlarmException("Could not get alarm definitions from "+configFileName);
        }
        else
            logger.log(Level.FINEST,"No alarm definition file was specified.");
        // Unlike the other settings this value is not trimmed, so it must be a bare integer; it is
        // passed to Socket.connect as milliseconds.
        String connectTimeoutStr = prop.getProperty(CONNECT_TIMEOUT);
        if (connectTimeoutStr != null)
        {
            try
            {
                this.connectTimeout = Integer.parseInt(connectTimeoutStr);
            }
            catch (Exception e)
            {
                throw new AlarmException("Invalid value set in "+CONNECT_TIMEOUT);
            }
        }
    }

    /**
     * Send the alarm. Returns null if alarm was sent.
     * @param   alarm Information about the alarm to be sent.
     * @return  Returns null if the alarm was successfully sent.
     * @throws AlarmSendFailure in case of any error.
     */
    @Override
    public String sendAlarm(AlarmEvent alarm) throws AlarmSendFailure{
        if(null == alarm) throw new AlarmSendFailure("Invalid alarm details.");
        // findMapping never returns null, so AdAlarmEvent always gets a mapping, either from the
        // config or a default one.
        AlarmMapping ac = findMapping(alarm.getAlarmID());
        AdAlarmEvent aae = new AdAlarmEvent(alarm, ac);
        logger.log(Level.FINEST,"Sending alarm: " + aae.toString());
        try{
            // This check sits inside the try, so the unsupported-version failure is rewrapped like
            // every other error as an AlarmSendFailure, with the original as its cause.
            if(version == 16 || version == 18)
                sendAlarmToAdVer16(aae);    //Currently versions 16 and 18 are handled in the same way.
            else
                throw new AlarmSendFailure("Not supported dispatcher version.");
        }
        catch(Exception e){
            throw new AlarmSendFailure("Failed to send alarm to Alarm Dispatcher",e);
        }
        return null;
    }

    private AlarmMapping findMapping(String id){
        // An empty or null ID gets a default mapping whose error type stays the text "Unknown
        // error type", because it is never passed through setErrorType.
        if(null == id || "".equals(id)) return new AlarmMapping();
        AlarmMapping ac = alarmMappings.get(id);
        if(null == ac){
            logger.log(Level.FINE,"There was no alarm defined with given id ("+id+"). Using default values");
            AlarmMapping am = new AlarmMapping(id);
            // Passing the default type name back through setErrorType maps it to the code "0", so
            // an unknown but non-empty ID reports type 0.
            am.setErrorType(am.getErrorType());
            return am;
        }
        else
            return ac;
    }

    private void sendAlarmToAdVer16(AdAlarmEvent adAlarm) throws AlarmException{
        // A new socket is created for every alarm and closed in the finally block below.
        Socket socket = new Socket();
        try{
            InetSocketAddress isa = new InetSocketAddress(host, port);
            socket.setReuseAddress(true);
            if (connectTimeout > 0)
            {
                socket.connect(isa, connectTimeout);
            }
            else
            {
                socket.connect(isa);
            }
            // Each reply must arrive within 2000 ms; otherwise readLine throws a timeout
            // exception, which the catch below wraps as AlarmException.
            socket.setSoTimeout(2000);
        }
        catch(UnknownHostException uhe){
            logger.log(Level.FINE,"Failed to connect to Alarm Dispatcher at "+host+"/"+port+": "+uhe);
            throw new AlarmException("Failed to connect to Alarm Dispatcher at "+host+"/"+port,uhe);
        }
        catch(IOException iex){
            logger.log(Level.FINE,"Failed to connect to Alarm Dispatcher at "+host+"/"+port+": "+iex);
            throw new AlarmException("Failed to connect to Alarm Dispatcher at "+host+"/"+port,iex);
        }
        catch(Exception e){
            logger.log(Level.FINE,"Failed to connect to Alarm Dispatcher at "+host+"/"+port+": "+e);
            throw new AlarmException("Failed to connect to Alarm Dispatcher at "+host+"/"+port,e);
        }
        try{
            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = "";
            String[] tags = adAlarm.getAlarmTags(version);
            String[] values = adAlarm.getAlarmValues(version);
            // Both arrays are null only for versions other than 16 and 18, which sendAlarm has
            // already filtered out.
            if(tags==null || values==null){
                logger.log(Level.WARNING,"Failed construct alarm for Alarm Dispatcher");
                throw new AlarmException("Failed to send alarm to Alarm Dispatcher");
            }
            // Each step writes one line such as "SEVERITY=3" and blocks for one reply; the final
            // line is "QUIT" because its value is empty.
            for(int i=0;i<AdAlarmEvent.TAG_CNT_16;i++){
                os.write((tags[i]+values[i]+"\n").getBytes());
                line = br.readLine();
                // A closed stream (null), an empty line, "ERROR" or any reply other than "OK"
                // stops the send, and the remaining tags are not written.
                if (null == line || "".equals(line) || "ERROR".equals(line)) throw new AlarmException("Error communicating with alarm dispatcher.");
                if("OK".equals(line)){
                    //Line ok, continuing...
                }
                else{
                    //Something went wrong.
                    throw new AlarmException("Error communicating with alarm dispatcher.");
                }
            }
        }
        catch(Exception e){
            logger.log(Level.FINE,"Failed to send alarm to Alarm Dispatcher. "+e);
            throw new AlarmException("Failed to send alarm to Alarm Dispatcher",e);
        }
        finally{
            try{
                // Closing in finally frees the socket on both success and failure; a failure to
                // close is only logged, so it does not replace the send result.
                socket.close();
            }
            catch(Exception e){
                logger.log(Level.WARNING,"Connection to AD could not be closed."+e);
            }
        }
    }

    /**
     * Skips blank lines and lines that start with "#" after trimming. The first
     * whitespace-separated token is the category name and the rest are joined with single spaces,
     * so "NET   link   down" gives name "NET" and explanation "link down". Returns false on any
     * error, and categories added before that error stay in the list.
     */
    private boolean parseCategories(){
        String line = "";
        try(FileReader cFile = new FileReader(categoryFileName)){
            BufferedReader cFileBr = new BufferedReader(cFile);
            while((line = cFileBr.readLine()) != null){
                if(line.trim().startsWith("#") || line.trim().length() < 1) continue;
                StringTokenizer st = new StringTokenizer(line);
                logger.log(Level.FINEST,"Read line: <"+line+">");
                String cat = st.nextToken();
                String expl = "";
                String space = "";
                while(st.hasMoreTokens()){
                    expl += space+st.nextToken();
                    space = " ";
                }
                errorCategories.add(new ErrorCategory(cat,expl));
            }
            return true;
        }
        catch(FileNotFoundException fnfe){
            logger.log(Level.WARNING,"Category file does not exist: "+fnfe);
            return false;
        }
        catch(Exception e){
            logger.log(Level.WARNING,"Exception caught while reading category file: "+e);
            return false;
        }
    }

    /**
     * Searches the list in order, so with duplicate names the first one read wins; an empty, null
     * or unmatched name gets a new default category.
     */
    private ErrorCategory getCategory(String name){
        if( "".equals(name) || null == name)
            return new ErrorCategory("Unknown category","No explanation");
        for(int i=0;i<errorCategories.size();i++){
            ErrorCategory ec = errorCategories.get(i);
            if(name.equals(ec.getCategoryName()))
                return ec;
        }
        return new ErrorCategory("Unknown category","No explanation");
    }

    /**
     * Each line holds the alarm ID, category name, error type name and severity token, then
     * explanation words. For example "A100 NET communication X Link lost" gives ID A100, the
     * category found for NET, type "2", the severity from parseSeverity("X") and the explanation
     * "Link lost". A line with fewer than four tokens makes nextToken throw, which returns false.
     */
    private boolean parseConfig(){
        String line = "";
        try(FileReader cFile = new FileReader(configFileName)){
            BufferedReader cFileBr = new BufferedReader(cFile);
            while((line = cFileBr.readLine()) != null){
                if(line.trim().startsWith("#") || line.trim().length() < 1) continue;
                StringTokenizer st = new StringTokenizer(line);
                logger.log(Level.FINEST,"Read line: <"+line+">");
                AlarmMapping am = new AlarmMapping();
                am.setAlarmId(st.nextToken());
                am.setCategory(getCategory(st.nextToken()));
                am.setErrorType(st.nextToken());
                am.setSeverity(AlarmSeverity.parseSeverity(st.nextToken()));
                String expl = "";
                String space = "";
                while(st.hasMoreTokens()){
                    expl += space+st.nextToken();
                    space = " ";
                }
                am.setExplanation(expl);
                alarmMappings.put(am.getAlarmId(), am);
                logger.log(Level.FINEST,"Found alarm definition: "+am.toString());
            }
            return true;
        }
        catch(FileNotFoundException fnfe){
            logger.log(Level.WARNING,"Config file does not exist: "+fnfe);
            return false;
        }
        catch(Exception e){
            logger.log(Level.WARNING,"Exception caught while reading config file: "+e);
            return false;
        }
    }
}
