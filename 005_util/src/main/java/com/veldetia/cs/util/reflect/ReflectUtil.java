package com.veldetia.cs.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Utility functions for performing common operations on java classes and instances.
 * Functions are <tt>static</tt> to foster static information hiding,
 * choice of the implementation of algorithms without affecting the caller classes.
 * <p>Example: (example template might not be accurate or failsafe)
 * <p>[CODE]
 * method = ReflectUtil.getNamedMethod( sMethodName, pojoObject.getClass().getMethods() );
 * Object returnValue = method.invoke( pojoObject ,parameterValues );
 * [/CODE]
 */
public class ReflectUtil {
	// Static variables
	//-----------------------------------------------------------------------------------------------------------------
	private static Logger log = Logger.getLogger(ReflectUtil.class.getName());


	// Static methods
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Generates DB field name for syntatic style (format).
	 * @param property name for which DB style name is gerenarated
	 * @return String field name in DB style
	 */
	public static String makeNameToDBName(String property) {
		// A null input gives null.
		if (property == null)
			return null;

		StringBuffer myBuffer = new StringBuffer();
		char[] myCharArray = property.toCharArray();

		for (int i = 0; i < myCharArray.length; i++) {

			// Example: "firstName" becomes "FIRST_NAME". The first character never gets an
			// underscore, and each later capital gets its own, so "userID" becomes "USER_I_D".
			if (Character.isUpperCase(myCharArray[i]) && (i > 0)) //uppercase character
				myBuffer.append("_" + myCharArray[i]); //put "_" directly into buffer
			else {
				myBuffer.append(Character.toUpperCase(myCharArray[i])); //put to buffer in uppercase
			}
		}

		return myBuffer.toString();
	}
	/**
	 * Check if given class is JPA entity (has getId method)
	 * @param myClass full name of class which we have to check
	 * @return true if class is JPA entity
	 * @throws ReflectUtilException Could not find POJO class error
	 */
	public static boolean checkForEntity(String myClass) throws ReflectUtilException {
		Class myClazz = null;
		try {
			// forName uses this class's loader and initializes the loaded class.
			myClazz = Class.forName(myClass);
		} catch (ClassNotFoundException ex) {
			log.log(Level.SEVERE, "Could not find POJO class.", ex);
			throw new ReflectUtilException("Exception called while loading class " + myClass);
		}
		return checkForEntity(myClazz);
	}
	/**
	 * Check if given class is JPA entity (has getId method)
	 * @param myClazz class which we have to check
	 * @return true if class is JPA entity
	 */
	public static boolean checkForEntity(Class myClazz) {
		// Only the name is checked, so any public getId, inherited or overloaded, counts.
		return hasNamedMethod("getId", myClazz.getMethods());
	}
	/**
	 * Get the Class name without package
	 * @param c Class
	 * @return Name of Class without Package
	 */
	public static String getClassNameWithOutPackage(Class c) {
		return getClassNameWithOutPackage(c.getName());
	}
	/**
	 * Get the Package name without Class
	 * @param c Class
	 * @return Name of Package without Class
	 */
	public static String getPackageNameWithOutClass(Class c) {
		return getPackageNameWithOutClass(c.getName());
	}

	/**
	 * Get the Class name without package
	 *@param myClassName full name of Class
	 * @return Name of Class without Package
	 */
	public static String getClassNameWithOutPackage(String myClassName) {
		// Example: "a.b.C" gives "C". A name without a dot is returned unchanged.
		int firstChar = myClassName.lastIndexOf('.') + 1;
		if (firstChar > 0) {
			myClassName = myClassName.substring(firstChar);
		}
		return myClassName;
	}

	/**
	 * Get the Package name without Class
	 * @param myClassName full name of Class
	 * @return Name of Package without Class
	 */
	public static String getPackageNameWithOutClass(String myClassName) {
		String packageName;
		// Example: "a.b.C" gives "a.b". Without a dot the result is an empty string.
		int lastChar = myClassName.lastIndexOf('.');
		if (lastChar > 0) {
			packageName = myClassName.substring(0, lastChar);
		} else {
			packageName = "";
		}
		return packageName;
	}

	/**
	 * Check if given array of methods has method with given name
	 *@param sMethodName name of Method we have to find
	 * @param arrayOfMethods array of methods
	 * @return true if method exists
	 */
	public static boolean hasNamedMethod(String sMethodName, Method[] arrayOfMethods) {
		boolean bExists = false;

		// Matches by name only, so any overload counts.
		for (int i = 0; i < arrayOfMethods.length; i++)
			if (arrayOfMethods[i].getName().equals(sMethodName))
				bExists = true;

		return bExists;
	}

	/**
	 * Get method with given name from array of methods
	 *@param sMethodName name of Method
	 * @param arrayOfMethods array of methods
	 * @return Method if exists
	 */
	public static Method getNamedMethod(String sMethodName, Method[] arrayOfMethods) {
		// Returns the first match in array order. For overloaded names, which one comes first
		// depends on the array.
		for (int i = 0; i < arrayOfMethods.length; i++)
			if (arrayOfMethods[i].getName().equals(sMethodName))
				return arrayOfMethods[i];
		return null;
	}

	/**
	 * Get all fields of bean
	 *@param myBeanClazz clazz of bean which we have to check
	 * @param bResolveSuperClasses if this is true, we will get also fields from super class
	 * @return non-order collection of Field objects
	 */
	public static Set getAllFields(Class myBeanClazz, boolean bResolveSuperClasses) {
		// Be careful - we don't store hierarchycal structure
		Set myAllFields = new HashSet();
		Field[] myBeanFields = myBeanClazz.getDeclaredFields();
		for (int i = 0; i < myBeanFields.length; i++)
			myAllFields.add(myBeanFields[i]);
		if (bResolveSuperClasses) {
			// Iterate through whole class hierarchy
			Class myCurrentClass = myBeanClazz;
			// Walking stops before Object. Fields of the same name in a class and its superclass
			// are both kept, as separate Field objects.
			while (
				(myCurrentClass.getSuperclass() != null)
					&& (!myCurrentClass.getSuperclass().getName().equalsIgnoreCase("java.lang.Object"))) {
				Field[] mySuperClassFields = myCurrentClass.getSuperclass().getDeclaredFields();
				for (int i = 0; i < mySuperClassFields.length; i++)
					myAllFields.add(mySuperClassFields[i]);
				myCurrentClass = myCurrentClass.getSuperclass();
			}
		}
		return myAllFields;
	}

	/**
	 * Check if class has specified field
	 * @param sFieldName name of field which we have to check
	 * @param arrayOfFieldss array of fields in which we search
	 * @return true if filed exists, false if not
	 */
	public static boolean hasField(String sFieldName, Field[] arrayOfFieldss) {
		boolean bExists = false;

		for (int i = 0; i < arrayOfFieldss.length; i++)
			if (arrayOfFieldss[i].getName().equals(sFieldName))
				bExists = true;

		return bExists;
	}

	/**
	 * Convert name of class to relative path to file without extension
	 * @param myClassName name of class which we have to convert in path to file
	 * @return path to file
	 */
	public static String classNameToFile(String myClassName) {
		// Example: "com.x.Y" gives "com/x/Y".
		String pathToFile = new String(myClassName);
		pathToFile = pathToFile.replace('.', '/');
		return pathToFile;
	}

	/**
	 * Convert relative path to file without extension to name of class
	 * @param myPathToFile path to file which we have to convert to name of class
	 * @return name of class
	 */
	public static String fileNameToClassName(String myPathToFile) {
		// Example: "com/x/Y" gives "com.x.Y". A trailing extension would stay in the name.
		String myClassName = new String(myPathToFile);
		myClassName = myClassName.replace('/', '.');
		return myClassName;
	}

	/**
	 * Converts first character of String to uppercase
	 * @param myString which to convert
	 * @return converted String
	 */
	public static String capitalizeFirstLetter(String myString) {
		// An empty string comes back unchanged.
		StringBuffer myBuffer = new StringBuffer(myString);
		if (myString.length() > 0)
			myBuffer.setCharAt(0, Character.toUpperCase(myString.charAt(0)));

		return myBuffer.toString();
	}

	/**
	 * Converts first character of String to lowercase
	 * @param myString which to convert
	 * @return converted String
	 */
	public static String deCapitalizeFirstLetter(String myString) {
		StringBuffer myBuffer = new StringBuffer(myString);
		if (myString.length() > 0)
			myBuffer.setCharAt(0, Character.toLowerCase(myString.charAt(0)));

		return myBuffer.toString();
	}

	/**
	 * Sets an attribute through its single-argument setter. A String value is converted
	 * to a primitive setter parameter when no setter accepts it directly.
	 * @param o object whose attribute is set
	 * @param attributeName name of the attribute
	 * @param attributeValue value to set
	 * @return true if a setter was invoked, false if no suitable setter was found
	 * @throws ReflectUtilException if invoking the setter fails
	 */
	public static boolean setAttribute(Object o, String attributeName, Object attributeValue) 
		throws ReflectUtilException {

		// Only a String value enables the second, converting pass.
		boolean convertFromString = attributeValue instanceof String;

		List setterMethods = new ArrayList();
		
		try {
			Method methods[] = o.getClass().getMethods();
			String setterName = attributeToSetter(attributeName);

			for(int i = 0; i < methods.length; ++i) {
				if(methods[i].getName().equals(setterName) 
					&& methods[i].getParameterTypes().length == 1)
					{
					Class paramClass = methods[i].getParameterTypes()[0];
					// A primitive parameter never matches here, because a boxed value's class is
					// not assignable to a primitive class. The conversion pass exists for that
					// case.
					if(paramClass.isAssignableFrom(attributeValue.getClass())) {
						methods[i].invoke(o, attributeValue);
						return true;
					}
					else if(convertFromString)
						setterMethods.add(methods[i]);
				}
			}
			// Non-String values get no conversion attempt.
			if(!convertFromString)
				return false;
			// OK, no setters taking exactly the type of attributeValue, let's see
			// if we might be able to use another one.
			Iterator iter = setterMethods.iterator();
			while(iter.hasNext()) {
				Method method = (Method)iter.next();
				Class paramClass = method.getParameterTypes()[0];
				Object param = null;
				// Tries byte, int, long, double, float and boolean, in that order. Example: "42"
				// with setAge(int) calls setAge(42). Any string other than "true" (ignoring case)
				// gives false. Other parameter types are skipped.
				if(paramClass.isAssignableFrom(byte.class))
					param = new Byte((String)attributeValue);
				else if(paramClass.isAssignableFrom(int.class))
					param = new Integer((String)attributeValue);
				else if(paramClass.isAssignableFrom(long.class))
					param = new Long((String)attributeValue);
				else if(paramClass.isAssignableFrom(double.class))
					param = new Double((String)attributeValue);
				else if(paramClass.isAssignableFrom(float.class))
					param = new Float((String)attributeValue);
				else if(paramClass.isAssignableFrom(boolean.class))
					param = new Boolean((String)attributeValue);
					
				if(param != null) {
					method.invoke(o, param);
					return true;
				}
			}
					
			return false;
		}
		catch(Exception e) {
			// Parse failures and setter exceptions are wrapped, keeping the cause.
			throw new ReflectUtilException(
				new StringBuilder()
					.append("Exception called while calling class ")
					.append(o.getClass().getName())
					.append(" setter for attribute ")
					.append(attributeName)
					.append(" : ")
					.append(e)
					.toString(),
				e
			);
		}
	}
	
	public static String attributeToSetter(String attribute) {
		StringBuffer buff = new StringBuffer("set");
		// Example: "name" gives "setName". An empty attribute name throws.
		buff.append(Character.toUpperCase(attribute.charAt(0)));
		buff.append(attribute.substring(1));
		return buff.toString();
	}
	
	public static String attributeToGetter(String attribute) {
		StringBuffer buff = new StringBuffer("get");
		// Example: "name" gives "getName". An empty attribute name throws.
		buff.append(Character.toUpperCase(attribute.charAt(0)));
		buff.append(attribute.substring(1));
		return buff.toString();
	}
}
