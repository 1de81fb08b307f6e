/*
 * A small stand-in for the device's native library libttyjni.so that com.cydaza.tty.TtyDevice
 * loads (its own build is not in the project). It does the real serial work on any tty path,
 * a pseudo-terminal included: open, termios set-up, read, write, close.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

/* Open flags as TtyDevice defines them (O_RDONLY/O_WRONLY/O_RDWR in the low two bits). */
#define J_O_NOCTTY   0x00000100
#define J_O_APPEND   0x00000400
#define J_O_NONBLOCK 0x00000800

static speed_t to_speed(int baud)
{
    switch (baud) {
    case 0: return B0;
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return (speed_t)-1;
    }
}

/* tio must already be in raw mode (cfmakeraw). */
static int set_raw(int fd, struct termios *tio, int vmin, int vtime)
{
    tio->c_cflag |= CLOCAL | CREAD;
    tio->c_cc[VMIN] = (cc_t)vmin;
    tio->c_cc[VTIME] = (cc_t)vtime;
    tcflush(fd, TCIFLUSH);
    return tcsetattr(fd, TCSANOW, tio) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyOpen(JNIEnv *env, jclass cls,
        jstring devName, jint status)
{
    const char *path;
    int flags, fd;

    if (devName == NULL)
        return -1;
    flags = status & O_ACCMODE;
    if (status & J_O_NOCTTY) flags |= O_NOCTTY;
    if (status & J_O_APPEND) flags |= O_APPEND;
    if (status & J_O_NONBLOCK) flags |= O_NONBLOCK;
    path = (*env)->GetStringUTFChars(env, devName, NULL);
    /* always O_NOCTTY: the JVM must not take the tty as its controlling terminal */
    fd = open(path, flags | O_NOCTTY);
    (*env)->ReleaseStringUTFChars(env, devName, path);
    return fd;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyClose(JNIEnv *env, jclass cls, jint fd)
{
    return close(fd);
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyInit(JNIEnv *env, jclass cls, jint fd,
        jint baudRate, jint dataBits, jint stopBits, jint parity, jint vmin, jint vtime, jboolean rtsCts)
{
    struct termios tio;
    speed_t speed = to_speed(baudRate);

    if (speed == (speed_t)-1 || tcgetattr(fd, &tio) != 0)
        return -1;
    cfmakeraw(&tio);
    cfsetispeed(&tio, speed);
    cfsetospeed(&tio, speed);
    tio.c_cflag &= ~(CSIZE | CSTOPB | PARENB | PARODD | CRTSCTS);
    switch (dataBits) {
    case 5: tio.c_cflag |= CS5; break;
    case 6: tio.c_cflag |= CS6; break;
    case 7: tio.c_cflag |= CS7; break;
    default: tio.c_cflag |= CS8; break;
    }
    if (stopBits == 2)
        tio.c_cflag |= CSTOPB;
    if (parity == 1)                    /* TTY_PAR_EVEN */
        tio.c_cflag |= PARENB;
    else if (parity == 2)               /* TTY_PAR_ODD */
        tio.c_cflag |= PARENB | PARODD;
    if (rtsCts)
        tio.c_cflag |= CRTSCTS;
    return set_raw(fd, &tio, vmin, vtime);
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyUsbInit(JNIEnv *env, jclass cls, jint fd,
        jint vmin, jint vtime)
{
    struct termios tio;

    if (tcgetattr(fd, &tio) != 0)
        return -1;
    cfmakeraw(&tio);
    return set_raw(fd, &tio, vmin, vtime);
}

/* Non-blocking: returns what is there now (0 if nothing). Blocking: waits as termios says. */
JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyRead(JNIEnv *env, jclass cls, jint fd,
        jboolean isBlock, jbyteArray buf, jint offset, jint count)
{
    jbyte *tmp;
    ssize_t n;

    if (buf == NULL || offset < 0 || count < 0 || offset + count > (*env)->GetArrayLength(env, buf))
        return -1;
    if (count == 0)
        return 0;
    if (!isBlock) {
        struct pollfd p = { fd, POLLIN, 0 };
        if (poll(&p, 1, 0) <= 0 || !(p.revents & POLLIN))
            return 0;
    }
    tmp = malloc(count);
    if (tmp == NULL)
        return -1;
    do {
        n = read(fd, tmp, count);
    } while (n < 0 && errno == EINTR);
    if (n < 0 && errno == EAGAIN)
        n = 0;
    if (n > 0)
        (*env)->SetByteArrayRegion(env, buf, offset, (jsize)n, tmp);
    free(tmp);
    return (jint)n;
}

JNIEXPORT jint JNICALL Java_com_cydaza_tty_TtyDevice_nativeTtyWrite(JNIEnv *env, jclass cls, jint fd,
        jbyteArray buf, jint offset, jint count)
{
    jbyte *tmp;
    ssize_t done = 0, n;

    if (buf == NULL || offset < 0 || count < 0 || offset + count > (*env)->GetArrayLength(env, buf))
        return -1;
    tmp = malloc(count > 0 ? count : 1);
    if (tmp == NULL)
        return -1;
    (*env)->GetByteArrayRegion(env, buf, offset, count, tmp);
    while (done < count) {
        n = write(fd, tmp + done, count - done);
        if (n < 0 && errno == EINTR)
            continue;
        if (n < 0) {
            if (errno == EAGAIN) {
                struct pollfd p = { fd, POLLOUT, 0 };
                poll(&p, 1, 100);
                continue;
            }
            break;
        }
        done += n;
    }
    free(tmp);
    if (done > 0)
        tcdrain(fd);
    return done == 0 && count > 0 ? -1 : (jint)done;
}
