package com.veldetia.cs.db.pool.util;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

/**
 * An instantiation factory to load an instance of the javax.sql.DataSource implemented
 * by {@link JNDIDataSource}. The factory reads the following properties.
 * 
 * dbinfoFile - Pathname where the dbinfo.dat file can be found.
 * dbinfoId - Identifier in the dbinfo.dat file specific for this pool.
 * maxIdle - Maximum idle time in seconds before a connection in the pool is closed.
 * maxConnections - Maximum number of connections that pool can handle.
 * cpdsFactory - Database specific ConnectionPoolDataSourceFactory.
 * useStatementCache - Flag to indicate if statement cache should be enabled.
 * 
 * Only dbinfoFile and dbinfoId are applied to the created data source.
 * If any of the properties {@link #DB_INFO_FILE_PROPERTY}, {@link #DB_INFO_ID_PROPERTY} is not set 
 * the handling is left to the implementation of {@link DBConnectionInfo}. 
 */
public class JNDIDataSourceFactory implements ObjectFactory {
	
	// Static final properties loaded from the ObjectFactory property. 
	// These defined the properties that the ObjectFactory property loads.
	private static final String DB_INFO_ID_PROPERTY			= "dbinfoId";
	private static final String DB_INFO_FILE_PROPERTY		= "dbinfoFile";
	private static final String MAX_IDLE_PROPERTY			= "maxIdle";
	private static final String MAX_CONN_PROPERTY			= "maxConnections";
	private static final String CPDS_FACTORY_PROPERTY		= "cpdsFactory";
	private static final String USE_STATEMENT_CACHE_PROPERTY = "useStatementCache";

	// Array containing all the properties recognised by this factory class. 
	// Used for internal looping.
	private static final String[] ALL_PROPERTIES =
	{
		DB_INFO_FILE_PROPERTY,
		DB_INFO_ID_PROPERTY,
		MAX_IDLE_PROPERTY,
		MAX_CONN_PROPERTY,
		CPDS_FACTORY_PROPERTY,
		USE_STATEMENT_CACHE_PROPERTY
	};

	public JNDIDataSourceFactory() {
		System.out.println("JNDIDataSourceFactory created");
	}

	/**
	 * @see javax.naming.spi.ObjectFactory#getObjectInstance(java.lang.Object, javax.naming.Name, javax.naming.Context, java.util.Hashtable)
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
		System.out.println("JNDIDataSourceFactory::getObjectInstance called with name: "+name);
		
		// Returning null rather than throwing lets JNDI fall through to other factories for
		// objects this one does not handle.
		if ((obj == null) || !(obj instanceof Reference))
			return null;
		
		Reference ref = (Reference) obj;
	
		// Check if we can create the object
		if (!"javax.sql.DataSource".equals(ref.getClassName()))
			return null;
		
		// Now extract the pool configuration information from the RefAddr objects. This
		// will be used by the initialization code later.	
		Properties properties = new Properties();
	
		// Every recognised name is copied if present, even though createDataSource reads only two
		// of them.
		for (int i = 0; i < ALL_PROPERTIES.length; i++) {
			String propertyName = ALL_PROPERTIES[i];
			RefAddr ra = ref.get(propertyName);
	
			if (ra != null) {
				// Each address content is converted with toString, so it must be non-null; a null
				// content throws here.
				String propertyValue = ra.getContent().toString();

				properties.setProperty(propertyName, propertyValue);
			}
		}

		// Unrecognised reference addresses are ignored.
		return createDataSource(properties);
	}

	/**
	 * Static implementation loading all the properties and returning an instance
	 * of the JNDIDataSource.
	 * 
	 * @param properties Property settings
	 * @return Returns an instance of the JNDIDataSource. 
	 */
	public static DataSource createDataSource(Properties properties) throws Exception {
		JNDIDataSource dataSource = new JNDIDataSource();

		String value = null;

		value = properties.getProperty(DB_INFO_FILE_PROPERTY);
		if (value != null) {
			System.out.println("DB_INFO_FILE "+value);
			dataSource.setDBInfoFile(value);
		}
		
		// dbinfoId becomes the pool id, which doubles as the key into the dbinfo file and the
		// shared pool name; without it the pool id stays empty.
		value = properties.getProperty(DB_INFO_ID_PROPERTY);
		if (value != null) {
			System.out.println("DB_INFO_ID "+value);
			dataSource.setPoolId(value);
		}
		
		return dataSource;
	}	
}
