/*
 * Native part of com.dortarix.serialport.SerialPort: opens and configures a tty, closes it, sets
 * RTS. The handhelds' own power driver (setPower, setControl) is not on these machines: those
 * calls only log.
 */
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/ioctl.h>
#include <termios.h>
#include <unistd.h>

#define TAG "serial_port"

static speed_t getBaudrate(jint baudrate) {
    switch (baudrate) {
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 921600: return B921600;
        default: return 0;
    }
}

static jint getFd(JNIEnv *env, jobject thiz) {
    jclass serialPortClass = (*env)->GetObjectClass(env, thiz);
    jfieldID mFdID = (*env)->GetFieldID(env, serialPortClass, "mFd", "Ljava/io/FileDescriptor;");
    jobject mFd = (*env)->GetObjectField(env, thiz, mFdID);
    jclass fileDescriptorClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID descriptorID = (*env)->GetFieldID(env, fileDescriptorClass, "fd", "I");
    return (*env)->GetIntField(env, mFd, descriptorID);
}

JNIEXPORT jobject JNICALL Java_com_dortarix_serialport_SerialPort_open
        (JNIEnv *env, jclass clazz, jstring path, jint baudrate, jint flags) {
    speed_t speed = getBaudrate(baudrate);
    if (speed == 0) {
        fprintf(stderr, "%s: invalid baudrate %d\n", TAG, baudrate);
        return NULL;
    }
    const char *path_utf = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(path_utf, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, path_utf);
    if (fd == -1) {
        fprintf(stderr, "%s: cannot open port: %s\n", TAG, strerror(errno));
        return NULL;
    }

    struct termios cfg;
    if (tcgetattr(fd, &cfg)) {
        fprintf(stderr, "%s: tcgetattr() failed\n", TAG);
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    if (tcsetattr(fd, TCSANOW, &cfg)) {
        fprintf(stderr, "%s: tcsetattr() failed\n", TAG);
        close(fd);
        return NULL;
    }

    jclass fileDescriptorClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID constructor = (*env)->GetMethodID(env, fileDescriptorClass, "<init>", "()V");
    jfieldID descriptorID = (*env)->GetFieldID(env, fileDescriptorClass, "fd", "I");
    jobject fileDescriptor = (*env)->NewObject(env, fileDescriptorClass, constructor);
    (*env)->SetIntField(env, fileDescriptor, descriptorID, (jint) fd);
    return fileDescriptor;
}

JNIEXPORT void JNICALL Java_com_dortarix_serialport_SerialPort_close(JNIEnv *env, jobject thiz) {
    close(getFd(env, thiz));
}

JNIEXPORT void JNICALL Java_com_dortarix_serialport_SerialPort_native_1set_1rts
        (JNIEnv *env, jobject thiz, jint level) {
    int bits = TIOCM_RTS;
    ioctl(getFd(env, thiz), level ? TIOCMBIS : TIOCMBIC, &bits);
}

JNIEXPORT void JNICALL Java_com_dortarix_serialport_SerialPort_setPower(JNIEnv *env, jclass clazz, jint mask) {
    fprintf(stderr, "%s: setPower(%d): no power driver on this machine\n", TAG, mask);
}

JNIEXPORT void JNICALL Java_com_dortarix_serialport_SerialPort_setControl
        (JNIEnv *env, jclass clazz, jint command, jint param) {
    fprintf(stderr, "%s: setControl(0x%x, %d): no power driver on this machine\n", TAG, command, param);
}
