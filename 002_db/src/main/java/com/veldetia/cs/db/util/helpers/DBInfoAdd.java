package com.veldetia.cs.db.util.helpers;

import com.veldetia.cs.db.util.DBConnectionInfo;
import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;

import java.io.File;
import java.util.List;

/**
 *  This utility helps the DBA to add/modify a db_info file. It is a command line
 *  wrapper around <code>DBConnectionInfo</code> interface. It never checks the correctness
 *  of which system in the database. Just adds/modifies the db_info file content accordingly
 */
public class DBInfoAdd {


    /**
     * Any failure prints the cause and exits the JVM with status 1. Without force, the entry is
     * always added through addSystem, whether or not the system already exists.
     */
    DBInfoAdd(String filename, String system, String database, String url, String username, String password, boolean force) {
	try {			
	    DBConnectionInfo dbci = new DBConnectionInfo(filename);
	    
	    if (force) {
		File dbinfo = new File(filename);					
		
		// An entry is updated only when the file exists and already contains the system. Otherwise
		// it is added.
		if (dbinfo.exists() && dbci.containsSystem(system)) {
		    dbci.updateSystem(system, database, url, username, password);
		} else {
		    dbci.addSystem(system, database, url, username, password);
		}
	    } else {
		dbci.addSystem(system, database, url, username, password);
	    }
	} catch (Exception e) {
	    System.err.println("Failed to add system "+ system + " to DBINFO file. Cause: " +e);
	    System.exit(1);
	}
    }
    
    
    
    /**
     *  Wrapper around <code>DBConnectionInfo</code> interface. Adds the given
     *  system to the db_info file specified at the command line; in force mode
     *  an existing system entry is updated instead.
     *  <p>
     *  Usage: <code>java com.veldetia.cs.db.util.helpers.DBInfoAdd [-force] <dbinfo_file> <system name> <db name> <db_url> <db user> [<db password>]</code>
     *
     *  @param args arguments to the program
     */
    public static void main (String args[]) {
	// With five positional arguments the password is the empty string.
	String password = "";
	ArgumentParser parser = new ArgumentParser ();
	BooleanArgument force = new BooleanArgument ("-force", "Force mode");
	force.setOptFlag("-f");
	BooleanArgument help = new BooleanArgument ("-help", "Show help");
	help.setOptFlag("-?");
	parser.addArgument(force);       	
	parser.addArgument(help);
	
	// Holds the positional arguments left after the -force/-f and -help/-? flags are removed.
	List extra = parser.parse(args);	  	  
	
	// Five or six positional arguments are required. Bad usage or help exits with status 2, which
	// separates it from the status 1 used for a failed add.
	if(extra.size() < 5 || extra.size() > 6 || help.getValue()){
	    System.err.println ("Usage: java com.veldetia.cs.db.util.helpers.DBInfoAdd [-force] <dbinfo_file> <system name> <db name> <db_url> <db user> [<db password>]");
	    System.exit(2);
	}
		         
	Object[] extArgs = extra.toArray();
	if (extra.size() == 6) {
	    password = (String) extArgs[5];
	}	
	
	new DBInfoAdd((String) extArgs[0],
		      (String) extArgs[1],
		      (String) extArgs[2],
		      (String) extArgs[3],
		      (String) extArgs[4],
		      password,
		      force.getValue());
                 
	
	System.exit(0);
    }
}
