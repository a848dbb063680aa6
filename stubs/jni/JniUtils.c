/*
 * Stand-in for the native library JNIDxDdWork behind com.brirobex.ddjni.JniUtils. The original's
 * hidden values are not known and are not guessed: this library holds no secret and no key.
 * getJniMd5String and getJniMd5String2 give the MD5 hex digest (lower case) of the UTF-8 bytes of
 * their argument; getJniMd5String2's second argument is how many times the digest is taken (the
 * digest of the previous hex digest), 1 or less meaning once. getJniAesKey and getJniAesIV return
 * no key (null). native_init does nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---- MD5 (RFC 1321) ---- */

typedef struct {
    uint32_t state[4];
    uint64_t length;
    unsigned char buffer[64];
    size_t used;
} md5_ctx;

static const uint32_t K[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const unsigned char R[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static uint32_t rotl(uint32_t x, unsigned n) {
    return (x << n) | (x >> (32 - n));
}

static void md5_block(md5_ctx *ctx, const unsigned char *p) {
    uint32_t m[16];
    for (int i = 0; i < 16; i++) {
        m[i] = (uint32_t) p[i * 4] | ((uint32_t) p[i * 4 + 1] << 8)
             | ((uint32_t) p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    }
    uint32_t a = ctx->state[0], b = ctx->state[1], c = ctx->state[2], d = ctx->state[3];
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g;
        if (i < 16) {
            f = (b & c) | (~b & d);
            g = i;
        } else if (i < 32) {
            f = (d & b) | (~d & c);
            g = (5 * i + 1) % 16;
        } else if (i < 48) {
            f = b ^ c ^ d;
            g = (3 * i + 5) % 16;
        } else {
            f = c ^ (b | ~d);
            g = (7 * i) % 16;
        }
        uint32_t t = d;
        d = c;
        c = b;
        b = b + rotl(a + f + K[i] + m[g], R[i]);
        a = t;
    }
    ctx->state[0] += a;
    ctx->state[1] += b;
    ctx->state[2] += c;
    ctx->state[3] += d;
}

static void md5_init(md5_ctx *ctx) {
    ctx->state[0] = 0x67452301;
    ctx->state[1] = 0xefcdab89;
    ctx->state[2] = 0x98badcfe;
    ctx->state[3] = 0x10325476;
    ctx->length = 0;
    ctx->used = 0;
}

static void md5_update(md5_ctx *ctx, const unsigned char *data, size_t len) {
    ctx->length += len;
    while (len > 0) {
        size_t n = 64 - ctx->used;
        if (n > len) {
            n = len;
        }
        memcpy(ctx->buffer + ctx->used, data, n);
        ctx->used += n;
        data += n;
        len -= n;
        if (ctx->used == 64) {
            md5_block(ctx, ctx->buffer);
            ctx->used = 0;
        }
    }
}

static void md5_final(md5_ctx *ctx, unsigned char out[16]) {
    uint64_t bits = ctx->length * 8;
    unsigned char pad = 0x80;
    md5_update(ctx, &pad, 1);
    unsigned char zero = 0;
    while (ctx->used != 56) {
        md5_update(ctx, &zero, 1);
    }
    unsigned char len[8];
    for (int i = 0; i < 8; i++) {
        len[i] = (unsigned char) (bits >> (8 * i));
    }
    md5_update(ctx, len, 8);
    for (int i = 0; i < 4; i++) {
        for (int j = 0; j < 4; j++) {
            out[i * 4 + j] = (unsigned char) (ctx->state[i] >> (8 * j));
        }
    }
}

/* Lower-case hex MD5 of data into hex (33 bytes). */
static void md5_hex(const unsigned char *data, size_t len, char hex[33]) {
    static const char digits[] = "0123456789abcdef";
    unsigned char digest[16];
    md5_ctx ctx;
    md5_init(&ctx);
    md5_update(&ctx, data, len);
    md5_final(&ctx, digest);
    for (int i = 0; i < 16; i++) {
        hex[i * 2] = digits[digest[i] >> 4];
        hex[i * 2 + 1] = digits[digest[i] & 15];
    }
    hex[32] = '\0';
}

/* ---- JNI ---- */

/* The standard UTF-8 bytes of s (String.getBytes("UTF-8")), or NULL; caller releases the array. */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s) {
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, stringClass, "getBytes", "(Ljava/lang/String;)[B");
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, charset);
    (*env)->DeleteLocalRef(env, charset);
    (*env)->DeleteLocalRef(env, stringClass);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return bytes;
}

static jstring digest_string(JNIEnv *env, jstring origin, jint rounds) {
    if (origin == NULL) {
        return NULL;
    }
    jbyteArray bytes = utf8_bytes(env, origin);
    if (bytes == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, bytes);
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    char hex[33];
    md5_hex((const unsigned char *) data, (size_t) len, hex);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    (*env)->DeleteLocalRef(env, bytes);
    for (jint i = 1; i < rounds; i++) {
        char next[33];
        md5_hex((const unsigned char *) hex, 32, next);
        memcpy(hex, next, sizeof(hex));
    }
    return (*env)->NewStringUTF(env, hex);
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

JNIEXPORT jstring JNICALL
Java_com_brirobex_ddjni_JniUtils_getJniAesKey(JNIEnv *env, jclass cls, jstring origin) {
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_brirobex_ddjni_JniUtils_getJniAesIV(JNIEnv *env, jclass cls, jstring origin) {
    return NULL;
}
