package com.veldetia.cs.db.util;

import com.veldetia.cs.db.pool.DBConnectionPool;
import com.veldetia.cs.db.pool.DBConnectionPoolException;
import com.veldetia.cs.db.pool.DBConnectionPoolManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Utility to find out information about a database.
 *
 * 	The tool can be used find out a snapshot of how much free and used
 *  space the given tablespaces have. The utility uses the db_info file
 *  for the database connection.
 *
 * 	Usage: DBStats [-f] [-u] sysname [tablespace1 ...]
 */
public class DBStats
{
    private static Logger logger = Logger.getLogger("com.veldetia.cs.util.db");
    private static final String FREE_OPT = "-f";
    private static final String USED_OPT = "-u";
    private static String[] tableSpaces = null;
    private static boolean freeFlag = false;
    private static boolean usedFlag = false;
    private static String systemName = null;

    /**
     * Gives back the number of free bytes of a given tablespace
     *
     * @param tablespace the name of interest the tablespace to be observed
     * @param conn database connection
     * @return free space in bytes
     */
    public static long getFreeSpace(String tablespace, java.sql.Connection conn)
    {
        // check the arguments
        if (tablespace == null)
        {
            logger.log(Level.WARNING, "No tablespaces given.");
            return -1;
        }
        if (conn == null)
        {
            logger.log(
                    Level.WARNING,
                    "No database connection given." );
            return -1;
        }


        // try to get the free bytes
        try
        {
            // NVL turns the null sum of an empty match into -1. An aggregate query always returns
            // one row, so an unknown tablespace yields -1 from this value rather than from the
            // result.next() check below.
            String queryStr = "SELECT NVL(sum(bytes),-1) FROM USER_FREE_SPACE WHERE TABLESPACE_NAME = ?";
            // If an SQLException is thrown after prepare, the statement and result set are not
            // closed on that path.
            PreparedStatement statement = conn.prepareStatement(queryStr);
            statement.setString(1, tablespace);
            ResultSet result = statement.executeQuery();

            /* if the tablespace is not found in the database then give back -1 and log*/
            if ( !result.next() )
            {
                logger.log(
                    Level.WARNING,
                    "Tablespace " + tablespace + " not found."
                );
                return -1;
            }

            long freeSpace = result.getLong(1);
            result.close();
            statement.close();

            return freeSpace;
        }
        catch (SQLException e)
        {
            logger.log(
                Level.WARNING,
                "SQLException caught while getting free space " +
                    e.getMessage()
            );
            return -1;
        }
    }

    /**
     * Gives back the number of used bytes of a given tablespace
     *
     * @param tablespace the name of interest the tablespace to be observed
     * @param conn database connection
     * @return used space in bytes
     */
    public static long getUsedSpace(String tablespace, java.sql.Connection conn)
    {
        // check the arguments
        if (tablespace == null)
        {
            logger.log(Level.WARNING, "No tablespaces given.");
            return -1;
        }
        if (conn == null)
        {
            logger.log(
                    Level.WARNING,
                    "No database connection given." );
            return -1;
        }

        // try to get the used bytes
        try
        {
            // Same as getFreeSpace, but it sums the allocated extents rather than the free space.
            String queryStr = "SELECT NVL(sum(bytes),-1) FROM USER_EXTENTS WHERE TABLESPACE_NAME = ?";
            PreparedStatement statement = conn.prepareStatement(queryStr);
            statement.setString(1, tablespace);
            ResultSet result = statement.executeQuery();

            /* if the tablespace is not found in the database then give back -1 and log*/
            if ( !result.next() )
            {
                logger.log(
                    Level.WARNING,
                    "Tablespace " + tablespace + " not found."
                );
                return -1;
            }
            long usedSpace = result.getLong(1);
            result.close();
            statement.close();
            return usedSpace;
        }
        catch (SQLException e)
        {
            logger.log(
                Level.WARNING,
                "SQLException caught while getting used space " +
                    e.getMessage()
            );
            return -1;
        }
    }

    /**
     * Prints one line per tablespace: the name, then the free and/or used bytes separated by tabs,
     * with -1 for a failed lookup. Exits with 1 on setup failure and 0 otherwise.
     */
    public static void main(String []args)
    {
        parseOptions(args);

        Connection conn = null;
        try
        {
            DBConnectionInfo dbinfo = new DBConnectionInfo();
            // Looks up connection properties for the system name taken from the command line,
            // using the default db_info file.
            Properties dbProps = dbinfo.getProperties(systemName);

            if (dbProps == null)
            {
                System.err.println("No connection info found for system "+
                                                                 systemName);
                System.exit(1);
            }

            DBConnectionPool pool =
                DBConnectionPoolManager.createConnectionPool("DBStats",dbProps);
            conn = pool.getConnection();


        }
        catch (DBConnectionPoolException dbpe)
        {
            System.err.println("Failed to get database connection.");
            System.exit(1);
        }
        catch (Exception e)
        {
            System.err.println("Exception caught while creating database " +
                                                    "connection: "+
                                                    e.getMessage());
            System.exit(1);
        }

        // When only a system name is given, tableSpaces is empty and nothing is printed.
        for (int i = 0; i < tableSpaces.length; i++)
        {
            String tableSpace = tableSpaces[i];

            StringBuffer b = new StringBuffer (tableSpace);

            if (freeFlag)
            {
                b.append("\t").append(getFreeSpace(tableSpace, conn));
            }
            if (usedFlag)
            {
                b.append("\t").append(getUsedSpace(tableSpace, conn));
            }

            System.out.println (b);
        }

        try
        {
            // conn is non-null here, because every failure path above exits.
            conn.close();
        }
        catch(Exception e)
        {
            System.err.println ("Failed to close database connection.");
        }

        System.exit(0);
    }


    private static void usage()
    {
        System.err.println ("Usage: DBStats [-f] [-u] sysname [tablespace1 ...]");
    }


    /**
     * Flags are removed wherever they appear. For example, "-u SYS TS1 -f" gives systemName SYS
     * and tableSpaces [TS1], with both flags set.
     */
    private static void parseOptions(String []options)
    {
        // now look for command line options
        String[] tmpOpts;

        // Only the first occurrence of each flag is removed, so a repeated flag stays in the
        // argument list as a system or tablespace name.
        tmpOpts = getOption(options, FREE_OPT, null);
        if ( tmpOpts != null )
        {
            freeFlag = true;
            options = tmpOpts;
        }

        tmpOpts = getOption(options, USED_OPT, null);
        if ( tmpOpts != null )
        {
            usedFlag = true;
            options = tmpOpts;
        }

        // without explicit flags both values are reported
        if (freeFlag == false && usedFlag == false)
        {
            freeFlag = true;
            usedFlag = true;
        }

        if (options.length < 1)
        {
            usage();
            System.exit(1);
        }

        systemName = options[0];

        // Everything after the system name is treated as a tablespace name.
        tableSpaces=new String [options.length - 1];
        System.arraycopy(options, 1, tableSpaces, 0, tableSpaces.length);

    }


    // returns the arguments without the given option (and its value), or null if the option is absent
    private static String[] getOption(String []args, String opt, StringBuffer value)
    {
        if (null == args || null == opt)
            return null;

        // Only the first match is removed. The value form removes the option and the argument
        // after it.
        for (int i=0; i < args.length; i++)
        {
            if (opt.equals(args[i]))
            {
                if (null != value)
                {
                    if (args.length > i)
                        value.insert(0, args[i+1]);
                    else
                    	return null;

                    // remove old
                    String []newArr = new String[args.length - 2];
                    System.arraycopy(args, 0, newArr, 0, i);
                    System.arraycopy(args, i+2, newArr, i, args.length - (i+2));
                    return newArr;
                }
                else
                {
                	// For example, args [-f, SYS, T1] with opt -f gives [SYS, T1].
                	String []newArr = new String[args.length - 1];
                    System.arraycopy(args, 0, newArr, 0, i);
                    System.arraycopy(args, i+1, newArr, i, args.length - (i+1));
					return newArr;
                }
            }
        }

        return null;
    }
}
