package com.veldetia.cs.db.util;

import com.veldetia.cs.util.crypto.CryptException;
import com.veldetia.cs.util.crypto.Cryptography;
import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The class for accessing database information. The Class can be used to specify data in a xml file.
 * Following information can me stored on the file by default: System name and related database, url and username with password.
 * The file can be created and accessed by using DBConnectionInfo class, but no need to service the file(s) by yourself. All file handling is managed by this class.
 * 
 */
public class DBConnectionInfo
{
    /** System property name to disable locking */
    public static final String NO_LOCKING_PROPERTY_NAME = "com.veldetia.cs.db.util.nolocking";
    /** The default name of the file containing system/database information. If the file name is not explisitly tells, this name is used */
    public static final String DEFAULT_INFO_FILE_NAME = "dbinfo.xml";
    private static String verInfo = "CHANGEME";
    private static String alg = "des";
    private static String keyPropName = "com.veldetia.cs.db.util.DBCI.key";
    private static String algoPropName = "com.veldetia.cs.db.util.DBCI.algo";
    /** Specifies lock delay if many different processes are trying to have access to the database information file */
    public static long expirationTime = 30000; // By default the lock file expires after 30 seconds.

    private final String propertyName = "DB_INFO_FILE";

    private Map<String, DBInfo> dbInfos;
    private String dbInfoFile;
    private Logger log;
    private boolean lockingDisabled;

    /**
     * Constructor with file name.
     * 
     * @throw FileNotFoundException if the string parameter is null or zero length
     * @param filename the path to the location, where information is stored
     */
    public DBConnectionInfo(String filename) throws FileNotFoundException
    {
        lockingDisabled = Boolean.getBoolean(NO_LOCKING_PROPERTY_NAME);
        LogManager.getLogManager();
        log = Logger.getLogger("com.veldetia.cs.db.util");

        if (null == filename || 0 == filename.length())
        {
            log.warning("Given file name is empty");
            throw new FileNotFoundException("Given file name is empty");
        }
        
        dbInfoFile = filename;

        dbInfos = new Hashtable<String, DBInfo>();
    }

    /**
     * Constructor. Information file path is set to default path. The default path is retrieved from environment
     * variable DB_INFO_FILE..
     * 
     * @throw FileNotFoundException if the default file is not found or there is not environment variable specified.
     */
    public DBConnectionInfo() throws FileNotFoundException
    {
        lockingDisabled = Boolean.getBoolean(NO_LOCKING_PROPERTY_NAME);
        LogManager.getLogManager();
        log = Logger.getLogger("com.veldetia.cs.db.util");
        String resource = System.getProperty(propertyName);
        if (null == resource || resource.length() == 0)
        {
            URL url = getClass().getClassLoader().getResource(DEFAULT_INFO_FILE_NAME);
            if (url == null)
            {
                log.warning("Unable to locate DB_INFO_FILE");
                throw new FileNotFoundException("Environment variable DB_INFO_FILE is not specified");
            }
            if ("jar".equals(url.getProtocol()))
            {
                dbInfoFile = createTempFileFromURL(url);
                if (dbInfoFile == null)
                {
                    throw new FileNotFoundException("Failed get DB_INFO_FILE from a jar");
                }
            }
            else
            {
                dbInfoFile = url.getPath();
            }
        }
        else
           dbInfoFile = resource;

        dbInfos = new Hashtable<String, DBInfo>();
    }

    /**
     * Helper function to check if a file exists
     * 
     * @param f file path/filename
     * @throw FileNotFoundException if there is no file found with given filename
     */
    private void exists(String f) throws FileNotFoundException
    {
        if (false == (new File(f)).exists()) throw new FileNotFoundException(f);
    }

    /**
     * Checks if the specified system is defined already. Indicates whether or not the parameterized system defined in xml file. Lock file is used to avoid parallel access to this method when using multiple processes.
     * 
     * @throw DBInfoException if locking/reading/unlocking of the information file fails
     * @param systemName system name which information is wanted to check
     * @return boolean true if the parameterized system id defined in the information file
     */
    public synchronized boolean containsSystem(String systemName) throws DBInfoException
    {
        if (null == systemName) return false;
        
        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
        	throw new DBInfoException("Failed to lock the file");
        }
        
        if (false == readDBInfo())
        {
            unlockFile();
            log.warning("Failed to read the contents of the file");
            throw new DBInfoException("Failed to read the contents of the file");
        }
        // LOCKING ENDS
        unlockFile();

        return dbInfos.containsKey(systemName);
    }
    
    /**
     * Get names of all defined systems in information file. Lock file is used to avoid parallel access to this method when using multiple processes.
     * @return Set the system names defined on the information file
     * @throw DBInfoException if locking/reading/unlocking of the information file fails
     */
    public synchronized Set<String> getSystemNames() throws DBInfoException
    {

        log.fine("Getting system names");
        
        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
            throw new DBInfoException("Failed to lock the file");
        }
        if (false == readDBInfo())
        {
            unlockFile();
            log.warning("Failed to read the contents of the file");
            throw new DBInfoException("Failed to read the contents of the file");
        }
        // LOCKING ENDS
        unlockFile();

        return dbInfos.keySet();
    }

    /**
     * Desired parameters are added to information file as a new system. Password will be encyrpted before writing to
     * the file.  Lock file is used to avoid parallel access to this method when using multiple processes.
     * @throw DBInfoException if not all parameters were given or locking/reading/writing/unlocking of the information file fails
     * @param system_name the name of the new system
     * @param db_name name of the database e.g. "neum_test"
     * @param db_url url to the database (including port and host name)
     * @param user_name database user
     * @param password password of the database user
     */
    public synchronized void addSystem(String system_name, String db_name, String db_url, String user_name, String password) throws DBInfoException
    {
        // TODO: Can db have empty/null password?
        if (null == system_name || null == db_name || null == db_url || null == user_name || null == password)
        {
            log.warning("Not all parameters were given");
            throw new DBInfoException("Not all parameters were given");
        }
        if (0 == system_name.length() || 0 == db_name.length() || 0 == db_url.length() || 0 == user_name.length())
        {
            log.warning("Not all parameters were given");
            throw new DBInfoException("Not all parameters were given");
        }
        
        log.fine("Adding new system: " + system_name);
        
        // We are going to re-write the file (add new node) => clear current hashtable
        dbInfos.clear();

        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
            throw new DBInfoException("Failed to lock the file");
        }

        /**
         * We have to do the reading stuff inside the locking as it is possible that
         * someone else is writing the file while we are trying to read it.
         */
        File file = new File(dbInfoFile);
        if (true == file.exists())
        {
            if (false == readDBInfo())
            {
                unlockFile();
                log.warning("Failed to read the contents of the file");
                throw new DBInfoException("Failed to read the contents of the file");
            }
        }
        // LOCKING ENDS

        if (true == dbInfos.containsKey(system_name))
        {
            unlockFile();
            throw new DBInfoException("The specified system already exists");
        }
        
        DBInfo dbi = new DBInfo(system_name);
        dbi.setDatabase(db_name);
        dbi.setDBURL(db_url);
        dbi.setUserName(user_name);
        try 
        {
            log.finest("Encrypting password");
            byte[] encrypted = Cryptography.encrypt(password.getBytes(), System.getProperty(algoPropName, alg), System.getProperty(keyPropName, verInfo).getBytes());
            dbi.setPassword(new String(Cryptography.hexify(encrypted)));
        }
        catch (CryptException ce)
        {
            log.warning("Failed to encrypt given password: " + ce.getMessage());
            unlockFile();
            throw new DBInfoException(ce);
        }
        
        // Put the new system to the hashtable
        dbInfos.put(system_name, dbi);
        
        if (true == file.exists())
        {
            if (false == createBackup())
            {
                log.warning("Failed to create a backup of the original file");
                unlockFile();
                throw new DBInfoException("Failed to create a backup of the original file");
            }
        }

        if (false == writeDBInfo())
        {
            log.warning("Failed to add given data to " + this.propertyName);
            if (false == rollback())
            {
                log.warning("Failed to replace working copy with backup");
            }
            unlockFile();
            throw new DBInfoException("Failed to add given data to " + this.propertyName);
        }

        if (false == unlockFile())
        {
            log.warning("The data was added successfully, but the lock file wasn't removed");
        }
    }

    /**
     * Get the name of database based on given system name.. Lock file is used to avoid parallel access to this method when using multiple processes.
     * @throw DBInfoException if there is a locking/reading/unlocking failure
     * @param system_name the name of the system which database's name is wanted
     * @return String database name, null if no system name is specified
     */
    public synchronized String getDatabaseName(String system_name) throws DBInfoException
    {
        if (null == system_name || 0 == system_name.length()) return null;
        
        log.fine("Getting properties for system: " + system_name);
        
        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
            throw new DBInfoException("Failed to lock the file");
        }
        if (false == readDBInfo())
        {
            unlockFile();
            log.warning("Failed to read the contents of the file");
            throw new DBInfoException("Failed to read the contents of the file");
        }
        // LOCKING ENDS

        if (false == dbInfos.containsKey(system_name))
        {
            unlockFile();
            log.warning("Failed to locate system: " + system_name);
            throw new DBInfoException("Failed to locate system: " + system_name);
        }
        
        // Get the properties of the specified system
        DBInfo dbi = dbInfos.get(system_name);

        if (false == unlockFile())
        {
            log.warning("The data was read successfully, but the lock file wasn't removed");
        }
        return dbi.getDatabaseName();
    }

    /**
     * Update existing system's information. Password will be encyrpted before writing to the system file. Lock file is used to avoid parallel access to this method when using multiple processes.
     * @throw DBInfoException if there is a locking/reading/unlocking failure
     * @param system_name name of the system which information's is wanted to update
     * @param db_name  name of the database to be updated e.g. "neum_test"
     * @param db_url url to the database (including port and host name) to be updated
     * @param user_name database user to be updated
     * @param password password of the database user to be updated
     */
    public synchronized void updateSystem(String system_name, String db_name, String db_url, String user_name, String password) throws DBInfoException
    {
        if (null == system_name || 0 == system_name.length())
        {
            throw new DBInfoException("No system name was given");
        }

        if (null == db_name && null == db_url && null == user_name && null == password)
        {
            throw new DBInfoException("Nothing to update");
        }

        if (null != db_name && 0 == db_name.length() && null != db_url && 0 == db_url.length() && null != user_name && 0 == user_name.length())
        {
            throw new DBInfoException("Nothing to update");
        }

        log.fine("Updating system: " + system_name);

        // We are going to re-write the file (add new node) => clear current hashtable
        dbInfos.clear();

        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
            throw new DBInfoException("Failed to lock the file");
        }
        if (false == readDBInfo())
        {
            log.warning("Failed to read the contents of the file");
            unlockFile();
            throw new DBInfoException("Failed to read the contents of the file");
        }
        // LOCKING ENDS

        DBInfo temp = null;
        if (true == dbInfos.containsKey(system_name))
        {
            log.finest("The system is there so let's first remove the old data");

            /**
             * The following is not a very nice way of updating but works in most cases.
             * We first atember to remove the old system information and then add it to DB_INFO_FILE.
             */

            // Get old properties
            temp = dbInfos.remove(system_name);
            DBInfo dbi = new DBInfo(system_name);
            
            // Set database name
            if (temp != null && null == db_name)
            {
                dbi.setDatabase(temp.getDatabaseName());
            }
            else
            {
                dbi.setDatabase(db_name);
            }

            // Set database url
            if (temp != null && null == db_url)
            {
                dbi.setDBURL(temp.getDBURL());
            }
            else
            {
                dbi.setDBURL(db_url);
            }

            // Set user name
            if (temp != null && null == user_name)
            {
                dbi.setUserName(temp.getUserName());
            }
            else
            {
                dbi.setUserName(user_name);
            }

            // Set password
            if (temp != null && null == password)
            {
                dbi.setPassword(temp.getPassword());
            }
            else
            {
                if (null == password)
                {
                    unlockFile();
                    throw new DBInfoException("No password defined");
                }
                try 
                {
                    log.finest("Encrypting password");
                    byte[] encrypted = Cryptography.encrypt(password.getBytes(), System.getProperty(algoPropName, alg), System.getProperty(keyPropName, verInfo).getBytes());
                    dbi.setPassword(new String(Cryptography.hexify(encrypted)));
                }
                catch (CryptException ce)
                {
                    log.warning("Failed to encrypt given password: " + ce.getMessage());
                    unlockFile();
                    throw new DBInfoException(ce);
                }
            }
            
            dbInfos.put(system_name, dbi);
            
            // Returns true if backup is succesfully created
            if (false == createBackup())
            {
                log.warning("Failed to create a backup of the original file");
                unlockFile();
                throw new DBInfoException("Failed to create a backup of the original file");
            }
    
            if (false == writeDBInfo())
            {
                log.warning("Failed to add given data to " + this.propertyName);
                if (false == rollback())
                {
                    log.warning("Failed to replace working copy with backup");
                }
                unlockFile();
                throw new DBInfoException("Failed to add given data to " + this.propertyName);
            }

            if (false == unlockFile())
            {
                log.warning("The data was added successfully, but the lock file wasn't removed");
            }
        }
        else
        {
            /**
             * This system is not in the DB_INFO_FILE yet => no need to update but to add (by using addSystem method)
             * That can be done by calling function addSystem()
             */
            log.warning("The system " + system_name + " hasn't been defined before -> can not update");
            unlockFile();
            throw new DBInfoException("The system " + system_name + " hasn't been defined before");
        }
    }

    /**
     * Remove a system from the information file. Returns true only if the parameterized system was found from the file and it has been succesfully removed from it. Lock file is used to avoid parallel access to this method when using multiple processes.
     * @param system_name name of the system to be removed from system information file
     * @return boolean system was removed by this method
     * @throw DBInfoException if there is a locking/reading/unlocking failure
     */
    public synchronized boolean deleteSystem(String system_name) throws DBInfoException
    {

        if (null == system_name || 0 == system_name.length())
        {
            throw new DBInfoException("The system name isn't valid: " + system_name);
        }

        log.fine("Deleting system: " + system_name);

        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
            throw new DBInfoException("Failed to lock the file");
        }
        if (false == readDBInfo())
        {
            unlockFile();
            log.warning("Failed to read the contents of the file");
            throw new DBInfoException("Failed to read the contents of the file");
        }
        // LOCKING ENDS

        if (false == dbInfos.containsKey(system_name))
        {
            unlockFile();
            log.warning("The specified system doesn't exist: " + system_name);
            throw new DBInfoException("The specified system doesn't exist: " + system_name);
        }
        
        dbInfos.remove(system_name);

        /**
         * TODO: Check if removing the element from the hashtable is all what we have to do
         * TODO: Check if we need to do something more to remove the connection from the
         * TODO: system
         */

        // Returns true if backup is succesfully created
        if (false == createBackup())
        {
            log.warning("Failed to create a backup of the original file");
            unlockFile();
            throw new DBInfoException("Failed to create a backup of the original file");
        }

        if (false == writeDBInfo())
        {
            log.warning("Failed to add given data to " + this.propertyName);
            if (false == rollback())
            {
                log.warning("Failed to replace working copy with backup");
            }
            unlockFile();
            throw new DBInfoException("Failed to add given data to " + this.propertyName);
        }

        if (false == unlockFile())
        {
            log.warning("The data was added successfully, but the lock file wasn't removed");
        }

        return true;
    }

    /**
     * Returns wanted properties in simple object format. Password will be decypted by this method. Lock file is used to avoid parallel access when using multiple processes.
     * 
     * @param system_name the name of system which properties are wanted
     * @return Properties all properties stored in system information file for specified system
     * @throw DBInfoException if locking/reading/unlocking failed
     */
    public synchronized Properties getProperties(String system_name) throws DBInfoException
    {

        if (null == system_name || 0 == system_name.length()) return null;
        
        log.fine("Getting properties for system: " + system_name);

        // LOCKING STARTS
        if (false == lockFile())
        {
            log.warning("Failed to lock the file");
            throw new DBInfoException("Failed to lock the file");
        }
        if (false == readDBInfo())
        {
            unlockFile();
            log.warning("Failed to read the contents of the file");
            throw new DBInfoException("Failed to read the contents of the file");
        }
        // LOCKING ENDS

        if (false == dbInfos.containsKey(system_name))
        {
            unlockFile();
            log.warning("Failed to locate system: " + system_name);
            throw new DBInfoException("Failed to locate system: " + system_name);
        }
        
        // Get the properties of the specified system
        DBInfo dbi = dbInfos.get(system_name);

        if (false == unlockFile())
        {
            log.warning("The data was read successfully, but the lock file wasn't removed");
        }

        Properties p = new Properties();
        p.setProperty("username", dbi.getUserName());
        try
        {
            log.finest("Decrypting password");
            byte[] dehexified = Cryptography.dehexify(dbi.getPassword().getBytes());
            byte[] decrypted = Cryptography.decrypt(dehexified, System.getProperty(algoPropName, alg), System.getProperty(keyPropName, verInfo).getBytes());

            p.setProperty("password", new String(decrypted));
        }
        catch (CryptException ce)
        {
            log.warning("Decryption failed: " + ce.getMessage());
            throw new DBInfoException(ce);
        }
        p.setProperty("url", dbi.getDBURL());

        return p;
    }

    /**
     * Writes content in hashtable to DB_INFO_FILE using XML format
     * 
     * @return true if all data was written to DB_INFO_FILE succesfully, false otherwise
     */
    private boolean writeDBInfo()
    {
        log.fine("Writing database information to file: " + this.dbInfoFile);

        try
        {
            DBInfoWriter writer = new DBInfoWriter();

            writer.write(dbInfoFile, dbInfos);
        }
        catch (IOException ioe)
        {
            log.warning("Failed to write database information into file: " + ioe.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Read the DB_INFO_FILE in and store content to Map data object
     * 
     * @return true if no problems were detected, otherwise false
     */
    private boolean readDBInfo()
    {
        log.fine("Reading " + propertyName);

        dbInfos.clear();

        XMLReader reader;
        try
        {
            // Create a SAX parser
            SAXParserFactory saxFactory = SAXParserFactory.newInstance();
            try
            {
                saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException | ParserConfigurationException e)
            {
                log.fine("Unable to disable external entities: " + e.getMessage());
            }
            SAXParser parser = saxFactory.newSAXParser();
            if (parser == null)
            {
                log.warning("Failed to get SAX parser.");
                return false;
            }

            // Get an XML reader from the parser
            reader = parser.getXMLReader();
        }
        catch (SAXException saxe)
        {
            log.warning("Unable to create XML reader: " + saxe.getMessage());
            return false;
        }
        catch (ParserConfigurationException e)
        {
            log.warning("Unable to create XML reader: " + e.getMessage());
            return false;
        }
        catch (Throwable e)
        {
            log.warning("Unable to create XML reader: " + e.getMessage());
            return false;
        }

        InputStream temp = null;
        try
        {
            try
            {
                reader.setContentHandler(new DBInfoReader(this.dbInfos));

                temp = new FileInputStream(this.dbInfoFile);
                reader.parse(new InputSource(temp));
            }
            catch (SAXRuntimeException sax)
            {
                log.warning("Parsing of the " + this.propertyName + " failed: " + sax.getMessage());
                return false;
            }
            catch (FileNotFoundException fnfe)
            {
                log.warning("The " + this.propertyName + " could not be read: " + fnfe.getMessage());
                return false;
            }
            catch (Exception e)
            {
                log.warning("The " + this.propertyName + " could not be read: " + e.getMessage());
                return false;
            }
        }
        finally
        {
            if (temp != null)
            {
                try
                {
                    temp.close();
                }
                catch (IOException ioe)
                {
                    log.warning("Failed to close " + this.propertyName + ": " + ioe.getMessage());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Locks a file by creating a lock file. Does nothing if locking is disabled.
     * 
     * @return true if successfully lock ack has been created
     */
    private boolean lockFile()
    {
        if (lockingDisabled)
        {
            log.finest("Locking is disabled");
            return true;
        }
        
        log.fine("Locking file");

        while (false == hasExpired())
        {
            try
            {
                Thread.sleep(500); // Sleep some time to give other thread chance to unlock the file
                // TODO: Not sure this is very safe
            }
            catch (InterruptedException ie)
            {
                log.warning("File locking was interrupted");
                return false;
            }
        }

        /**
         * Now our lock file has expired => remove the file and then create new one by updating the timestamp
         */

        File lockFile = new File(dbInfoFile + ".lock");
        if (!lockFile.exists())
        {
            try
            {
                if (false == lockFile.createNewFile())
                {
                    log.warning("Failed to create a new lock file");
                    return false;
                }
                else
                {
                    log.finest("Successfully created a lock file");
                    lockFile.deleteOnExit();
                }
            }
            catch (IOException ioe)
            {
                log.warning("Failed to create a new lock file: " + ioe.getMessage());
                return false;
            }
        }
        else
        {
            // The lock file exists => remove it and create a new one.
            try
            {
                lockFile.delete();
                if (false == lockFile.createNewFile())
                {
                    log.warning("Failed to create a new lock file");
                    return false;
                }
                else
                {
                    log.finest("Successfully created a lock file");
                    lockFile.deleteOnExit();
                }
            }
            catch (IOException ioe)
            {
                log.warning("Failed to create a new lock file: " + ioe.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Unlocks a file by removing lock file. Does nothing if locking is disabled.
     * 
     * @return true if lock file was succesfully removed or was not there anymore. False tells that a problem occured while removing lock file
     */
    private boolean unlockFile()
    {
        if (lockingDisabled)
        {
            log.finest("Locking is disabled");
            return true;
        }

        log.fine("Unlocking file");

        File lockFile = new File(dbInfoFile + ".lock");
        if (!lockFile.exists())
        {
            log.warning("The lock file was removed by someone else");
            return true;
        }

        if (false == lockFile.delete())
        {
            log.warning("Unable to remove the lock file");
            return false;
        }
        else
        {
            log.finest("Successfully removed the lock file");
        }

        return true;
    }

    /**
     * Returns whether the lock file has expired. A lock file older than the expiration time
     * is treated as released, for example if it was left accidentially on the system.
     * @return boolean true if the lock file has been expired or doesn't exist
     */
    private boolean hasExpired()
    {
        log.fine("Checking if lock file has expired");

        File lockFile = new File(dbInfoFile + ".lock");
        if (lockFile.exists())
        {
            long current = new Date().getTime();
            long creation = lockFile.lastModified();

            if (current - creation > expirationTime)
            {
                log.finest("Lock file has expired");
                return true;
            }
            else
            {
                log.finest("Lock file hasn't yet expired");
                return false;
            }            
        }
        else
        {
            log.finest("The lock file has been removed by someone else");
            return true;
        }
    }

    /**
     * Creates a backup of DB_INFO_FILE by renaming the DB_INFO_FILE to DB_INFO_FILE.bak
     * 
     * @return boolean true if backup file is created sucessfully
     */
    public boolean createBackup()
    {
        log.fine("Creating a backup");

        StringBuffer backup_name = new StringBuffer(this.dbInfoFile);
        backup_name.append(".bak");

        File orig = new File(this.dbInfoFile);
        File backup = new File(backup_name.toString());

        if (backup.exists())
        {
            if (false == backup.delete())
            {
                return false;
            }
        }
        boolean renameSuccesful = false;
        if (orig.exists())
            renameSuccesful = orig.renameTo(backup);
        return renameSuccesful;
    }

    /**
     * Rollbacks the original dbinfo file from the dbinfo backup file
     * 
     * @return boolean true if rollback has succeeded
     */
    public boolean rollback()
    {
        log.fine("Making a rollback");

        StringBuffer backup_name = new StringBuffer(this.dbInfoFile);
        backup_name.append(".bak");

        File orig = new File(this.dbInfoFile);
        File backup = new File(backup_name.toString());

        if (orig.exists())
        {
            if (false == orig.delete())
            {
                return false;
            }
        }
        boolean renameSuccesful = false;
        if (backup.exists())
            renameSuccesful = backup.renameTo(orig);
        return renameSuccesful;
    }

    /**
     * Sets lock file expiration time. The value is in ms.
     * 
     * @param time milliseconds to set the expiration
     */
    public void setExpirationTime(long time)
    {
        expirationTime = time;
    }

    /**
     * Returns the time period which the system waits until removing old lock file
     * @return long expiration time in milliseconds
     */
    public long getExpirationTime()
    {
        return expirationTime;
    }

    /**
     * Outputs system information to standard output. The information contains system name, database name, url, username and password.
     * 
     * @param systemName the system which data is wanted to get
     */
    private void extractSystem(String systemName)
    {
        if (false == readDBInfo())
        {
            System.err.println("Failed to read system information for system: " + systemName);
            System.exit(1);
        }
        else
        {
            try
            {
                if (false == dbInfos.containsKey(systemName))
                {
                    log.warning("Failed to locate system: " + systemName);
                    System.exit(1);
                }
                
                // Get the properties of the specified system
                DBInfo dbi = dbInfos.get(systemName);
                
                byte[] dehexified = Cryptography.dehexify(dbi.getPassword().getBytes());
                byte[] decrypted = Cryptography.decrypt(dehexified, System.getProperty(algoPropName, alg), System.getProperty(keyPropName,verInfo).getBytes());
                
                System.out.println("SYSTEM: " + dbi.getSystemName());
                System.out.println("DATABASE: " + dbi.getDatabaseName());
                System.out.println("URL: " + dbi.getDBURL());
                System.out.println("USERNAME: " + dbi.getUserName());
                System.out.println("PASSWORD: " + new String(decrypted));
            }
            catch (CryptException ce)
            {
                log.warning(ce.getMessage());
                System.exit(1);
            }
        }
    }

    /**
     * Creates a temporary dbinfo.xml file from URL pointing to a jar file.
     * This temp file is used as info file when application is running with 
     * dbinfo.xml file included in the jar file
     * 
     * @param fileUrl URL of the dbinfo.xml inside the jar file
     * @return filename if temp file is created succesfully, otherwise null
     */
    private String createTempFileFromURL(URL fileUrl)
    {
        try
        {   
            File tmp = File.createTempFile("dbinfo", ".xml");
            tmp.deleteOnExit();
            BufferedReader reader = new BufferedReader(new InputStreamReader(fileUrl.openStream()));
            PrintWriter writer = new PrintWriter(new FileWriter(tmp));

            String line;

            while ((line = reader.readLine()) != null)
               writer.println(line);

            writer.close();

            return tmp.getPath();
        }
        catch (Exception e)
        {
            log.warning("Exception caught while creating a temp file from URL " + fileUrl + ": " + e);
            return null;
        }
    }
    
    /**
     * Indicates whether or not file locking functionality is disabled.
     * @return boolean true if locking is disabled
     */
    public boolean isLockingDisabled()
    {
        return lockingDisabled;
    }

    /**
     * Disable or enable file locking functionality
     * @param lockingDisabled true to disable locking
     */
    public void setLockingDisabled(boolean lockingDisabled)
    {
        this.lockingDisabled = lockingDisabled;
    }

    /**
     * Prints the information of the system given on the command line.
     * @return exit code
     */
    public static int localMain(String[] args)
    {
        ArgumentParser parser = new ArgumentParser();
        BooleanArgument noLockingFlag = new BooleanArgument("-nolocking", "Locking is disabled");
        noLockingFlag.setOptFlag("-nl");
        parser.addArgument(noLockingFlag);
        List extra = parser.parse(args);
        
        if (extra.size() != 1)
        {
            System.err.println("Usage: java " + DBConnectionInfo.class.getName() + " [-nolocking] <system name>");
            return 2;
        }
        
        try
        {
            DBConnectionInfo dbinfo = new DBConnectionInfo();
            dbinfo.setLockingDisabled(noLockingFlag.getValue());
            dbinfo.extractSystem((String) extra.get(0));
            return 0;
        }
        catch (Exception e)
        {
            System.err.println(e);
            return 1;
        }
    }

    public static void main(String[] args)
    {
    	System.exit(localMain(args));
    }
}
