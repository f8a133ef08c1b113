package com.veldetia.cs.db.util;

/**
 * Holds information of single system
 * 
 */
class DBInfo 
{
    private String systemName = "";
    private String dbName = "";
    private String dbUrl = "";
    private String userName = "";
    private String passWord = "";
    
    public DBInfo(String sys_name)
    {
        systemName = sys_name;
    }
    
    /**
     * Set database name for the specified system
     * @param db_name database name
     */
    public void setDatabase(String db_name)
    {
        dbName = db_name;
    }
    
    /**
     * Set url (including port and host name) to database e.g. "jdbc:oracle:thin:@host:port"
     * @param url
     */
    public void setDBURL(String url)
    {
        dbUrl = url;
    }
    
    /**
     * Set database user name
     * @param user
     */
    public void setUserName(String user)
    {
        userName = user;
    }
    
    /**
     * Set user's password
     * @param pass
     */
    public void setPassword(String pass)
    {
        passWord = pass;
    }
    
    /**
     * Get system name
     * @return String system name
     */
    public String getSystemName()
    {
        return systemName;
    }
    
    /**
     * Get database name
     * @return String database name
     */
    public String getDatabaseName()
    {
        return dbName;
    }
    
    /**
     * Get database user name
     * @return String user name
     */
    public String getUserName()
    {
        return userName;
    }
    
    /**
     * Get user's password 
     * @return String password of specified user
     */
    public String getPassword()
    {
        return passWord;
    }
    
    /**
     * Get url with port and host name to database e.g. "jdbc:oracle:thin:@host:port"
     * @return String url to database
     */
    public String getDBURL()
    {
        return dbUrl;
    }
 }
