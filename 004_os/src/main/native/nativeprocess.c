/*
 * Native part of com.veldetia.cs.os.process.NativeProcess (library csrt-native).
 */
#include <errno.h>
#include <signal.h>
#include <string.h>
#include <sys/types.h>
#include <unistd.h>
#include <jni.h>

static void throwNew(JNIEnv *env, const char *className, const char *message)
{
  jclass cls = (*env)->FindClass(env, className);
  if (cls != NULL) {
    (*env)->ThrowNew(env, cls, message);
  }
}

JNIEXPORT jint JNICALL Java_com_veldetia_cs_os_process_NativeProcess__1getpid(JNIEnv *env, jclass cls)
{
  return (jint) getpid();
}

JNIEXPORT jint JNICALL Java_com_veldetia_cs_os_process_NativeProcess__1getppid(JNIEnv *env, jclass cls)
{
  return (jint) getppid();
}

/*
 * Sends the signal; ESRCH throws InvalidProcessId, EPERM throws NoPermission, other failures
 * return -1.
 */
JNIEXPORT jint JNICALL Java_com_veldetia_cs_os_process_NativeProcess__1kill(JNIEnv *env, jclass cls, jint pid, jint sig)
{
  if (kill((pid_t) pid, (int) sig) == 0) {
    return 0;
  }
  if (errno == ESRCH) {
    throwNew(env, "com/veldetia/cs/os/process/InvalidProcessId", strerror(errno));
  } else if (errno == EPERM) {
    throwNew(env, "com/veldetia/cs/os/process/NoPermission", strerror(errno));
  }
  return -1;
}
