/*
 * Exposes process ID lookup, signal sending and environment lookup as static methods over native
 * functions from the csrt-native library, which is loaded when the class initializes. kill and
 * isAlive both go through the same native _kill call. kill turns every failure into
 * InvalidProcessId or NoPermission, while isAlive sends signal 0 and maps the outcome to true or
 * false. getenv uses System.getenv instead of native code, and main exercises each method and
 * prints the results.
 */
package com.veldetia.cs.os.process;

/**
 * Wraps native process functionality
 */
public class NativeProcess {
  /**
   * Signal numbers passed straight to the native call; kill does not check that a value is one of
   * these.
   */
  public static final int SIGHUP     = 1;
  public static final int SIGINT     = 2;
  public static final int SIGQUIT    = 3;
  public static final int SIGILL     = 4;
  public static final int SIGTRAP    = 5;
  public static final int SIGABRT    = 6;
  public static final int SIGEMT     = 7;
  public static final int SIGFPE     = 8;
  public static final int SIGKILL    = 9;
  public static final int SIGBUS     = 10;
  public static final int SIGSEGV    = 11;
  public static final int SIGSYS     = 12;
  public static final int SIGPIPE    = 13;
  public static final int SIGALRM    = 14;
  public static final int SIGTERM    = 15;
  public static final int SIGUSR1    = 16;
  public static final int SIGUSR2    = 17;
  public static final int SIGCHLD    = 18;
  public static final int SIGPWR     = 19;
  public static final int SIGVTALRM  = 20;
  public static final int SIGPROF    = 21;
  public static final int SIGIO      = 22;
  public static final int SIGWINCH   = 23;
  public static final int SIGSTOP    = 24;
  public static final int SIGTSTP    = 25;
  public static final int SIGCONT    = 26;
  public static final int SIGTTIN    = 27;
  public static final int SIGTTOU    = 28;
  public static final int SIGURG     = 29;
  public static final int SIGLOST    = 30;
  public static final int SIGRESERVE = 31;
  public static final int SIGDIL     = 32;
  public static final int SIGXCPU    = 33;
  public static final int SIGXFSZ    = 34;

  static {
    // Runs once on class load; if the library cannot be found, UnsatisfiedLinkError stops the
    // class from initializing and none of its methods can be used.
    System.loadLibrary("csrt-native");
  }

  private NativeProcess() { }

  private static native int _getpid();
  
  private static native int _getppid();
  
  /**
   * Native call that may throw InvalidProcessId or NoPermission itself; callers also treat a
   * negative return value as failure.
   */
  private static native int _kill(int pid, int signal) throws InvalidProcessId, NoPermission;

  /**
   * Returns this process ID 
   */
  public static int getpid() {
    return _getpid();
  }

  /**
   * Returns parent's process ID 
   */
  public static int getppid() {
    return _getppid();
  }

  /**
   * Sends the specified signal to a given process.
   * @param pid - process id of process to which the given signal should be sent
   * @param signal - signal number 
   * @throws com.veldetia.cs.os.process.InvalidProcessId
   * @throws com.veldetia.cs.os.process.NoPermission
   */
  public static void kill(int pid, int signal) throws InvalidProcessId, NoPermission {
    // Zero passes this check, so pid 0 reaches the native call.
    if(pid < 0) {
      throw new InvalidProcessId("Process id must be grater than 0.");
    }
    int ret = 0;
    try {
      ret = _kill(pid, signal);
    }
    catch(InvalidProcessId ipi) {
      // Prefixes the pid and signal to the native message; the native exception is not kept as the
      // cause.
      throw new InvalidProcessId("Could not send a signal " + signal + " to process " + pid +  " : " + ipi.getMessage());
    }
    catch(NoPermission np) {
      throw new NoPermission("No permission to send signal to process " + pid +  " : " + np.getMessage());
    }
    catch(Exception e) {
      // Any other exception, including runtime ones from native code, is wrapped as
      // InvalidProcessId with the original as cause.
      throw new InvalidProcessId("Could not send a signal " + signal + " to process " + pid, e);
    }
    // A negative return with no exception is treated as failure too.
    if(ret < 0) {
      throw new InvalidProcessId("Could not send a signall to process.");
    }
  }

  /**
   * Probes a process by sending signal 0 through _kill. For example, a pid whose probe raises
   * NoPermission returns true, since the process exists but cannot be signalled. A missing pid or
   * any other failure returns false.
   */
  public static boolean isAlive(int pid) throws InvalidProcessId {
    if(pid < 0) {
      throw new InvalidProcessId("Process id must be grater than 0.");
    }
    int ret = 0;
    try {
      // A negative return means the probe failed, as in kill.
      ret = _kill(pid, 0);
      return ret >= 0;
    }
    catch(InvalidProcessId ipi) {
      // Could not find process
      return false;
    }
    catch(NoPermission np) {
      // Process could not be killed but it is alive
      return true;
    }
    catch(Exception e) {
      // Other exception; return false since we could not know.
      return false;
    }
  }
  
  /**
   * Returns value of environment variable.
   */
  public static String getenv(String variable) throws VariableNotFound {
    // Null and empty names are rejected first, since System.getenv throws NullPointerException on
    // null.
    if(null == variable || "".equals(variable)) {
      throw new VariableNotFound("Variable name must be specified.");
    }
    String value = System.getenv(variable);
    // An unset variable becomes VariableNotFound, so callers never receive null; a variable set to
    // the empty string is returned as is.
    if(value == null) {
      throw new VariableNotFound("Could not find value for environment variable " + variable);
    }
    return value;
  }

  /**
   * Manual check of each method that prints results or caught exceptions; the last isAlive check
   * expects a pid in args[0].
   */
  public static void main(String args[]) {
    int pid = getpid();
    System.out.println("testing getpid: " + pid);
    
    int ppid = getppid();
    System.out.println("testing getppid: " + ppid);
    
    try {
      kill(1234, 0);
    }
    catch(InvalidProcessId ipi) {
      System.out.println("Failed to send a signal (ipi): " + ipi);
    }
    catch(Exception e) {
      System.out.println("Failed to send a signal (ex): " + e);
    }
    
    try {
      kill(10, 0);
    }
    catch(InvalidProcessId ipi) {
      System.out.println("Failed to send a signal (ipi): " + ipi);
    }
    catch(Exception e) {
      System.out.println("Failed to send a signal (ex): " + e);
    }

    try {
      kill(pid, 0);
    }
    catch(InvalidProcessId ipi) {
      System.out.println("Failed to send a signal (ipi): " + ipi);
    }
    catch(Exception e) {
      System.out.println("Failed to send a signal (ex): " + e);
    }

    
    try {
      //getenv
      String value = getenv("PWD");
      System.out.println("Value of PWD=" + value);
      value = getenv("FOO");
      System.out.println("Value of FOO=" + value);
    }
    catch(VariableNotFound vnf) {
      System.out.println("VariableNotFound:" + vnf);
    }
    catch(Exception e) {
      System.out.println("Exception: " + e);
    }
    
    try {
      String alive = isAlive(getpid())?"YES":"NO";
      System.out.println("Checking if I'm alive: " + alive);

      alive = isAlive(999)?"YES":"NO";
      System.out.println("Checking if process 999 is alive: " + alive);
      
      // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the empty catch
      // swallows after the first two checks have printed.
      alive = isAlive(Integer.parseInt(args[0]))?"YES":"NO";
      System.out.println("Checking if process " + args[0] + " is alive: " + alive);
    }
    catch(Exception e) {
      
    }
  }
}
