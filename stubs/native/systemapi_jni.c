/* Stands for the board's JNI library systemapi_jni and the devices behind it (/dev/i2c-N, serial
 * ports, RTC, watchdog, properties). Each call is recorded on stderr; a read answers what was last
 * written. Nothing on this machine is touched. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>

#define FN(cls, m) JNICALL Java_net_solvitor_systemapi_##cls##_##m

static void note(const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    fprintf(stderr, "systemapi_jni: ");
    vfprintf(stderr, fmt, ap);
    fprintf(stderr, "\n");
    va_end(ap);
}

/* Properties (MiscControllerService) */
static struct { char *key, *value; } props[64];
static int nprops;

void FN(MiscControllerService, nativeInit)(JNIEnv *env, jclass c) { note("misc init"); }

jint FN(MiscControllerService, nativeSetProperty)(JNIEnv *env, jclass c, jstring k, jstring v) {
    const char *key = (*env)->GetStringUTFChars(env, k, 0), *value = (*env)->GetStringUTFChars(env, v, 0);
    int i = 0, ret = 0;
    note("setprop %s %s", key, value);
    while (i < nprops && strcmp(props[i].key, key)) i++;
    if (i == nprops && nprops < 64) props[nprops++].key = strdup(key);
    if (i < nprops) { free(props[i].value); props[i].value = strdup(value); } else ret = -1;
    (*env)->ReleaseStringUTFChars(env, k, key);
    (*env)->ReleaseStringUTFChars(env, v, value);
    return ret;
}

jstring FN(MiscControllerService, nativeGetProperty)(JNIEnv *env, jclass c, jstring k) {
    const char *key = (*env)->GetStringUTFChars(env, k, 0);
    jstring ret = 0;
    note("getprop %s", key);
    for (int i = 0; i < nprops; i++)
        if (!strcmp(props[i].key, key)) ret = (*env)->NewStringUTF(env, props[i].value);
    (*env)->ReleaseStringUTFChars(env, k, key);
    return ret;
}

/* Watchdog (WatchDogControllerService) */
static int wdt_timeout, wdt_on;

void FN(WatchDogControllerService, nativeInit)(JNIEnv *env, jclass c) { note("watchdog init"); }
void FN(WatchDogControllerService, nativeSetTimeout)(JNIEnv *env, jclass c, jint t) { note("watchdog timeout %d", t); wdt_timeout = t; }
jint FN(WatchDogControllerService, nativeGetTimeout)(JNIEnv *env, jclass c) { return wdt_timeout; }
void FN(WatchDogControllerService, nativeSetStatus)(JNIEnv *env, jclass c, jboolean on) { note("watchdog %s", on ? "run" : "stop"); wdt_on = on; }
jboolean FN(WatchDogControllerService, nativeGetStatus)(JNIEnv *env, jclass c) { return wdt_on; }
void FN(WatchDogControllerService, nativeFeed)(JNIEnv *env, jclass c) { note("watchdog feed"); }

/* Power, RTC regular boot and USB (DeviceControllerService) */
static int boot_set, boot_h, boot_m, boot_s;

void FN(DeviceControllerService, nativeInit)(JNIEnv *env, jclass c) { note("device init"); }
jint FN(DeviceControllerService, nativePoweroff)(JNIEnv *env, jclass c) { note("poweroff"); return 0; }
jint FN(DeviceControllerService, nativeReboot)(JNIEnv *env, jclass c) { note("reboot"); return 0; }
jint FN(DeviceControllerService, nativeSleep)(JNIEnv *env, jclass c) { note("sleep"); return 0; }
jint FN(DeviceControllerService, nativeWakeup)(JNIEnv *env, jclass c) { note("wakeup"); return 0; }
jint FN(DeviceControllerService, nativeSetUsbMode)(JNIEnv *env, jclass c, jint mode) { note("usb mode %d", mode); return 0; }

jint FN(DeviceControllerService, nativeSetRegularBoot)(JNIEnv *env, jclass c, jint h, jint m, jint s) {
    note("regular boot %02d:%02d:%02d UTC", h, m, s);
    boot_set = 1, boot_h = h, boot_m = m, boot_s = s;
    return 0;
}

jint FN(DeviceControllerService, nativeCancelRegularBoot)(JNIEnv *env, jclass c) { note("regular boot cancelled"); boot_set = 0; return 0; }

/* Fills HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND of the Calendar; -1 when no boot is set. */
jint FN(DeviceControllerService, nativeGetRegularBoot)(JNIEnv *env, jclass c, jobject cal) {
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cal), "set", "(II)V");
    if (!boot_set) return -1;
    (*env)->CallVoidMethod(env, cal, set, 11, boot_h);
    (*env)->CallVoidMethod(env, cal, set, 12, boot_m);
    (*env)->CallVoidMethod(env, cal, set, 13, boot_s);
    (*env)->CallVoidMethod(env, cal, set, 14, 0);
    return 0;
}

/* Snapshot, recovery, clock (SystemControllerService) */
void FN(SystemControllerService, nativeInit)(JNIEnv *env, jclass c) { note("system init"); }
jboolean FN(SystemControllerService, nativeSnapshot)(JNIEnv *env, jclass c, jstring uri) { note("snapshot"); return JNI_TRUE; }
void FN(SystemControllerService, nativeEnterRecoveryMode)(JNIEnv *env, jclass c) { note("enter recovery"); }
jboolean FN(SystemControllerService, nativeSetSystemTimeInMillis)(JNIEnv *env, jclass c, jlong t) { note("system time %lld", (long long) t); return JNI_TRUE; }

/* Misc partition writes (SysConfigControllerService) */
void FN(SysConfigControllerService, openMisc)(JNIEnv *env, jobject o) { note("misc open"); }
void FN(SysConfigControllerService, writeBCBStruct)(JNIEnv *env, jobject o, jint n) { note("misc bcb %d items", n); }
void FN(SysConfigControllerService, closeMisc)(JNIEnv *env, jobject o) { note("misc close"); }

void FN(SysConfigControllerService, writeSubKeyItem)(JNIEnv *env, jobject o, jstring mk, jstring sk, jstring v, jint type) {
    const char *a = (*env)->GetStringUTFChars(env, mk, 0), *b = (*env)->GetStringUTFChars(env, sk, 0), *d = (*env)->GetStringUTFChars(env, v, 0);
    note("misc [%s] %s=%s type %d", a, b, d, type);
    (*env)->ReleaseStringUTFChars(env, mk, a);
    (*env)->ReleaseStringUTFChars(env, sk, b);
    (*env)->ReleaseStringUTFChars(env, v, d);
}

/* Serial port: a loopback pipe stands for the port; the attributes are kept here. */
static jint tty_flags[4];
static const char *tty_fields[4] = { "mIFlags", "mOFlags", "mCFlags", "mLFlags" };

jobject FN(SerialPort, open)(JNIEnv *env, jclass c, jstring path, jint baud, jint flags) {
    const char *p = (*env)->GetStringUTFChars(env, path, 0);
    int fds[2], fd = -1;
    char self[64];
    note("serial open %s baud %d flags %d", p, baud, flags);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (pipe(fds)) return 0;
    snprintf(self, sizeof self, "/proc/self/fd/%d", fds[0]);
    fd = open(self, O_RDWR);
    close(fds[0]);
    close(fds[1]);
    if (fd < 0) return 0;
    jclass fdc = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject ret = (*env)->NewObject(env, fdc, (*env)->GetMethodID(env, fdc, "<init>", "()V"));
    (*env)->SetIntField(env, ret, (*env)->GetFieldID(env, fdc, "fd", "I"), fd);
    return ret;
}

void FN(SerialPort, getAttr)(JNIEnv *env, jobject o) {
    jclass c = (*env)->GetObjectClass(env, o);
    for (int i = 0; i < 4; i++) (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, tty_fields[i], "I"), tty_flags[i]);
}

void FN(SerialPort, _1configure)(JNIEnv *env, jobject o) {
    jclass c = (*env)->GetObjectClass(env, o);
    for (int i = 0; i < 4; i++) tty_flags[i] = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, tty_fields[i], "I"));
    note("serial configure i=%d o=%d c=%d l=%d", tty_flags[0], tty_flags[1], tty_flags[2], tty_flags[3]);
}

void FN(SerialPort, _1close)(JNIEnv *env, jobject o) { note("serial close"); }

/* I2C bus: one 256-byte register memory; a write sets the register pointer from its first byte. */
static unsigned char i2c_mem[256];
static int i2c_ptr, i2c_next_fd = 100;

jint FN(hardware_i2c_I2CBus, init)(JNIEnv *env, jclass c, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, 0);
    note("i2c init %s fd %d", p, i2c_next_fd);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return i2c_next_fd++;
}

jint FN(hardware_i2c_I2CBus, open)(JNIEnv *env, jclass c, jint fd, jint addr) { note("i2c fd %d address 0x%02x", fd, addr); return 0; }
jint FN(hardware_i2c_I2CBus, close)(JNIEnv *env, jclass c, jint fd) { note("i2c close fd %d", fd); return 0; }

static void i2c_write(const unsigned char *d, int len) {
    if (len > 0) i2c_ptr = d[0];
    for (int i = 1; i < len; i++) i2c_mem[i2c_ptr++ & 255] = d[i];
}

jint FN(hardware_i2c_I2CBus, write)(JNIEnv *env, jclass c, jint fd, jintArray data, jint len) {
    jint *d = (*env)->GetIntArrayElements(env, data, 0);
    unsigned char b[256];
    for (int i = 0; i < len && i < 256; i++) b[i] = d[i];
    note("i2c write fd %d %d bytes", fd, len);
    i2c_write(b, len < 256 ? len : 256);
    (*env)->ReleaseIntArrayElements(env, data, d, JNI_ABORT);
    return 0;
}

jint FN(hardware_i2c_I2CBus, read)(JNIEnv *env, jclass c, jint fd, jintArray data, jint len) {
    jint *d = (*env)->GetIntArrayElements(env, data, 0);
    note("i2c read fd %d %d bytes", fd, len);
    for (int i = 0; i < len; i++) d[i] = i2c_mem[i2c_ptr++ & 255];
    (*env)->ReleaseIntArrayElements(env, data, d, 0);
    return 0;
}

/* I2C_RDWR: messages flagged I2C_M_RD (1) are filled from the memory, the others written to it. */
jint FN(hardware_i2c_I2CBus, ioctl)(JNIEnv *env, jclass c, jint fd, jobjectArray msgs) {
    int n = (*env)->GetArrayLength(env, msgs);
    note("i2c ioctl fd %d %d messages", fd, n);
    for (int i = 0; i < n; i++) {
        jobject m = (*env)->GetObjectArrayElement(env, msgs, i);
        jclass mc = (*env)->GetObjectClass(env, m);
        jint flags = (*env)->GetIntField(env, m, (*env)->GetFieldID(env, mc, "flags", "I"));
        jbyteArray data = (*env)->GetObjectField(env, m, (*env)->GetFieldID(env, mc, "data", "[B"));
        int len = (*env)->GetArrayLength(env, data);
        jbyte *d = (*env)->GetByteArrayElements(env, data, 0);
        if (flags & 1)
            for (int j = 0; j < len; j++) d[j] = i2c_mem[i2c_ptr++ & 255];
        else
            i2c_write((unsigned char *) d, len);
        (*env)->ReleaseByteArrayElements(env, data, d, (flags & 1) ? 0 : JNI_ABORT);
    }
    return 0;
}
