package com.veldetia.cs.util.version;

import com.veldetia.cs.util.string.ArgumentParser;
import com.veldetia.cs.util.string.BooleanArgument;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProductVersion
{

  /** Version info file name postfix. */
  public static final String VERSION_FILE_POSTFIX = ".version";

  /** Default long version info flag. */
  public static final String DEFAULT_VERSION_FLAG = "-version";
  /** Default short version info flag. */
  public static final String DEFAULT_VERSION_OPT_FLAG = "-v";

  private static Logger logger = Logger.getLogger("com.veldetia.cs.util.version");


  /**
   * Returns product version info.
   * @param mainClass - main class of a running program
   * @return product version info as VersionInfo object
   * @throws ProductVersionException
   */
  public static VersionInfo productVersion(Class mainClass) throws ProductVersionException
  {
    // Passes null arguments, so the version file is read unconditionally.
    return productVersion(mainClass, null, null, null);
  }


  /**
   * Returns product version info.
   * @param mainClass - main class of a running program
   * @param arguments - program arguments, checks if the version flag has been passed
   * @return product version info as VersionInfo object
   * @throws ProductVersionException
   */
  public static VersionInfo productVersion(Class mainClass, String[] arguments) throws ProductVersionException
  {
    return productVersion(mainClass, arguments, DEFAULT_VERSION_FLAG, DEFAULT_VERSION_OPT_FLAG);
  }


  /**
   * Returns product version info.
   * @param mainClass - main class of a running program
   * @param arguments - program arguments, checks if the version flag has been passed
   * @param versionArgument - given version flag
   * @return product version info as VersionInfo object
   * @throws ProductVersionException
   */
  public static VersionInfo productVersion(Class mainClass, String[] arguments, String versionArgument)
    throws ProductVersionException
  {
    return productVersion(mainClass, arguments, versionArgument, null);
  }
  
  /**
   * Returns product version info.
   * @param mainClass - main class of a running program
   * @param arguments - program arguments, checks if the version flag has been passed
   * @param versionArgument - given version flag
   * @param optionalVersionArgument - given optional version flag
   * @return product version info as VersionInfo object
   * @throws ProductVersionException
   */
  public static VersionInfo productVersion(Class mainClass, String[] arguments,
    String versionArgument, String optionalVersionArgument) throws ProductVersionException
  {
    // A null argument array means no flag check is wanted, so the version info is always loaded;
    // otherwise it is loaded only when the flag is present, and null is returned when it is not.
    if (null == arguments || isVersionFlagGiven(arguments, versionArgument, optionalVersionArgument)) {
      return getVersionInfo(mainClass);
    } 

    return null;
  }


  private static VersionInfo getVersionInfo(Class mainClass) throws ProductVersionException
  {
    // The version file sits beside the main class on the classpath, e.g. com.foo.Main gives
    // "/com/foo/Main.version"; the leading slash makes the lookup absolute rather than relative to
    // the class's package.
    String name = "/" + mainClass.getName().replace('.', '/') + VERSION_FILE_POSTFIX;
    URL url = mainClass.getResource(name);

    if (null == url) {
      logger.log(Level.WARNING, "Failed to locate version file for class " + mainClass.getName());
      // Logged and thrown, so callers must handle the checked exception even though the warning is
      // already recorded.
      throw new ProductVersionException("Failed to locate version file for class " + mainClass.getName());
    } else {
      logger.log(Level.FINEST, "Version info file found: " + url);
    }

    try (InputStream in = url.openStream()) {
      Properties versionInfoProps = new Properties();
      versionInfoProps.load(in);
      return new VersionInfo(versionInfoProps);
    } catch (ProductVersionException pve) {
      logger.log(Level.WARNING, "ProductVersionException caught while constructing VersionInfo object", pve);
      throw pve;
    } catch (Exception e) {
      logger.log(Level.WARNING, "Exception caught while parsing version info file " + url, e);
      throw new ProductVersionException("Exception caught while parsing version info file " + url, e);
    }
  }
  

  private static boolean isVersionFlagGiven(String[] arguments, String versionArgument, String optVersionArgument)
  {
    // The long flag is always registered; the short flag is added only when one is given, so the
    // three-argument overload accepts just the long form.
    BooleanArgument arg = new BooleanArgument(versionArgument, "Version argument");
    if (null != optVersionArgument) {
      arg.setOptFlag(optVersionArgument);
    }

    ArgumentParser parser = new ArgumentParser();
    parser.addArgument(arg);
    parser.parse(arguments);
    return arg.getValue();
  }


  /**
   * Prints the version info only when "-version" or "-v" is passed; prints "null" otherwise.
   */
  public static void main(String[] args)
  {
    try {
      System.out.println(productVersion(ProductVersion.class, args));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
