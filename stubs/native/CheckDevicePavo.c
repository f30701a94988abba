/*
 * Stand-in for libCheckDevicePavo, the native device-authenticity check that com.talsazo.check.CheckDevice
 * loads. It holds no key: Decrypt always refuses, returning an empty array, so verifyRandomStr never passes.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_talsazo_check_CheckDevice_Decrypt(JNIEnv *env, jclass clazz, jint irandsize, jbyteArray inbuf)
{
    (void) clazz;
    (void) irandsize;
    (void) inbuf;
    return (*env)->NewByteArray(env, 0);
}
