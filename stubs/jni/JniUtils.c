/*
 * Stand-in for the native library JNIDxDdWork behind com.brirobex.ddjni.JniUtils. The original's
 * hidden values are not known and are not guessed: this library holds no secret and no key.
 * getJniMd5String and getJniMd5String2 give the MD5 hex digest (lower case) of the UTF-8 bytes of
 * their argument, computed with the JVM's java.security.MessageDigest; getJniMd5String2's second
 * argument is how many times the digest is taken (the digest of the previous hex digest), 1 or less
 * meaning once. native_init does nothing. The AES key and IV calls are never made by the app, so
 * they are not here.
 */
#include <jni.h>

/* The lower-case hex MD5 of the UTF-8 bytes of s, or NULL (with a Java exception pending). */
static jstring md5_hex(JNIEnv *env, jstring s) {
    static const char digits[] = "0123456789abcdef";
    if ((*env)->PushLocalFrame(env, 16) < 0) {
        return NULL;
    }
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInstance = (*env)->GetStaticMethodID(env, digestClass, "getInstance",
                                                      "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, digestClass, "digest", "([B)[B");
    jobject md = (*env)->CallStaticObjectMethod(env, digestClass, getInstance, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) {
        return (*env)->PopLocalFrame(env, NULL);
    }
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return (*env)->PopLocalFrame(env, NULL);
    }
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
    if ((*env)->ExceptionCheck(env)) {
        return (*env)->PopLocalFrame(env, NULL);
    }
    jbyte raw[16];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
    char hex[33];
    for (int i = 0; i < 16; i++) {
        hex[i * 2] = digits[(raw[i] >> 4) & 15];
        hex[i * 2 + 1] = digits[raw[i] & 15];
    }
    hex[32] = '\0';
    return (*env)->PopLocalFrame(env, (*env)->NewStringUTF(env, hex));
}

static jstring digest_string(JNIEnv *env, jstring origin, jint rounds) {
    if (origin == NULL) {
        return NULL;
    }
    jstring hex = md5_hex(env, origin);
    for (jint i = 1; i < rounds && hex != NULL; i++) {
        hex = md5_hex(env, hex);
    }
    return hex;
}

JNIEXPORT void JNICALL
Java_com_brirobex_ddjni_JniUtils_native_1init(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT jstring JNICALL
Java_com_brirobex_ddjni_JniUtils_getJniMd5String(JNIEnv *env, jclass cls, jstring origin) {
    return digest_string(env, origin, 1);
}

JNIEXPORT jstring JNICALL
Java_com_brirobex_ddjni_JniUtils_getJniMd5String2(JNIEnv *env, jclass cls, jstring origin, jint length) {
    return digest_string(env, origin, length);
}
