/*
 * A small stand-in for the device's native library libmiscjni.so that com.cydaza.misc.MiscDevice
 * loads. There are no GPIO lines here: it keeps each pin's state, per device node and io value,
 * so that a state set can be read back. A pin never set reads -1 (IO_STATE_UNKNOW).
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define MAX_PINS 256
#define NAME_LEN 64

struct pin { char dev[NAME_LEN]; int io; int pin; int state; };

static struct pin pins[MAX_PINS];
static int pin_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct pin *find(const char *dev, int io, int pin, int create)
{
    int i;
    for (i = 0; i < pin_count; i++)
        if (pins[i].io == io && pins[i].pin == pin && strncmp(pins[i].dev, dev, NAME_LEN - 1) == 0)
            return &pins[i];
    if (!create || pin_count == MAX_PINS)
        return NULL;
    strncpy(pins[pin_count].dev, dev, NAME_LEN - 1);
    pins[pin_count].io = io;
    pins[pin_count].pin = pin;
    return &pins[pin_count++];
}

JNIEXPORT jint JNICALL Java_com_cydaza_misc_MiscDevice_nativeSetPinState(JNIEnv *env, jclass cls,
        jstring devName, jint miscIo, jint pin, jint state)
{
    const char *dev = (*env)->GetStringUTFChars(env, devName, NULL);
    struct pin *p;
    int ret = -1;

    pthread_mutex_lock(&lock);
    p = find(dev, miscIo, pin, 1);
    if (p != NULL) {
        p->state = state;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, devName, dev);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cydaza_misc_MiscDevice_nativeGetPinState(JNIEnv *env, jclass cls,
        jstring devName, jint miscIo, jint pin)
{
    const char *dev = (*env)->GetStringUTFChars(env, devName, NULL);
    struct pin *p;
    int ret;

    pthread_mutex_lock(&lock);
    p = find(dev, miscIo, pin, 0);
    ret = p != NULL ? p->state : -1;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, devName, dev);
    return ret;
}
