/*
 * Stand-in for the DRM agent's native library (libdrmagent_downloadable_jni.so), the secure DRM
 * core of a device. It keeps the agent's state the way the Java side expects (PKI files, a DRM
 * store tied to the device identifier, content handles opened from PlayReady headers, HDMI flags)
 * and builds license and join domain challenges from the header data. It holds no keys, verifies
 * and installs no license, and decrypts nothing: every content has no rights.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <pthread.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define MAX_CONTENTS 64
#define AGENT_HANDLE 0x5a17

/* Native error codes (NativeErrorCode.java) */
#define JNI_DRM_SUCCESS 0
#define JNI_DRM_FAILURE (-1)
#define JNI_DRM_NON_PROTECTED (-13)
#define JNI_DRM_DATABASE_KEY_MISMATCH (-16)
#define JNI_DRM_INITIALIZATION_FAILED (-25)
#define JNI_DRM_NOT_SUPPORTED (-32)
#define JNI_DRM_LICENSE (-50)

/* InstallEntitlementRequestType ordinals */
#define PR_REVOCATION_DATA 9

/* Native rights status (DRMContentImpl.DRMConstraint) */
#define RIGHTS_STATUS_NO_RIGHTS 1

typedef struct {
    int used;
    char keyId[128];
    char laUrl[1024];
} content_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int lastError = 0;
static int agentInitialized = 0;
static char dataDir[1024];
static char deviceId[256];
static content_t contents[MAX_CONTENTS];
static int hdmiAllowed = 1, hdcpAllowed = 1, miracastAllowed = 1;

/* ------------------------------------------------------------------------ */
/* Helpers */

static void setError(int error) {
    lastError = error;
}

static void throwNativeLayerException(JNIEnv *env, const char *message, int code) {
    jclass cls = (*env)->FindClass(env, "com/obmelia/drmagent/v2/internal/NativeLayerException");
    if (cls == NULL) {
        return;
    }
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    jstring msg = (*env)->NewStringUTF(env, message);
    jobject ex = (*env)->NewObject(env, cls, ctor, msg, (jint) code);
    (*env)->Throw(env, (jthrowable) ex);
}

static void pathIn(char *out, size_t size, const char *dir, const char *name) {
    size_t len = strlen(dir);
    snprintf(out, size, "%s%s%s", dir, (len > 0 && dir[len - 1] == '/') ? "" : "/", name);
}

static void copyJString(JNIEnv *env, jstring str, char *out, size_t size) {
    out[0] = '\0';
    if (str == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

/* PlayReady data is UTF-16LE XML; dropping the zero bytes leaves its ASCII text. */
static char *toText(const unsigned char *data, int len) {
    char *text = malloc((size_t) len + 1);
    int n = 0;
    for (int i = 0; i < len; i++) {
        if (data[i] != 0) {
            text[n++] = (char) data[i];
        }
    }
    text[n] = '\0';
    return text;
}

/* Copies the text of <name>...</name> (any namespace prefix); returns 1 if found. */
static int element(const char *text, const char *name, char *out, size_t size) {
    char open[64];
    const char *p = text;
    snprintf(open, sizeof(open), "%s", name);
    out[0] = '\0';
    while ((p = strstr(p, open)) != NULL) {
        const char *lt = p;
        while (lt > text && *(lt - 1) != '<' && *(lt - 1) != ':' && *(lt - 1) != '/') {
            lt--;
        }
        if (lt == p && p > text && (*(p - 1) == '<' || *(p - 1) == ':')) {
            const char *q = p + strlen(name);
            if (*q == '>') {
                const char *end = strchr(q + 1, '<');
                if (end != NULL) {
                    size_t n = (size_t) (end - (q + 1));
                    if (n >= size) {
                        n = size - 1;
                    }
                    memcpy(out, q + 1, n);
                    out[n] = '\0';
                    return 1;
                }
            } else if (*q == ' ') {
                /* <KID VALUE="..."/> form */
                const char *value = strstr(q, "VALUE=\"");
                const char *close = strchr(q, '>');
                if (value != NULL && (close == NULL || value < close)) {
                    value += 7;
                    const char *end = strchr(value, '"');
                    if (end != NULL) {
                        size_t n = (size_t) (end - value);
                        if (n >= size) {
                            n = size - 1;
                        }
                        memcpy(out, value, n);
                        out[n] = '\0';
                        return 1;
                    }
                }
            }
        }
        p += strlen(open);
    }
    return 0;
}

static unsigned char *readStream(JNIEnv *env, jobject stream, int *outLen) {
    jclass cls = (*env)->GetObjectClass(env, stream);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([B)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    unsigned char *data = NULL;
    int len = 0;
    for (;;) {
        jint n = (*env)->CallIntMethod(env, stream, read, chunk);
        if ((*env)->ExceptionCheck(env) || n < 0) {
            break;
        }
        data = realloc(data, (size_t) len + (size_t) n + 1);
        (*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) (data + len));
        len += n;
    }
    if (data == NULL) {
        data = malloc(1);
    }
    *outLen = len;
    return data;
}

/* Opens a content handle from PlayReady header data; 0 when the data holds no header. */
static jlong openContent(const unsigned char *data, int len) {
    char *text = toText(data, len);
    jlong handle = 0;
    if (strstr(text, "WRMHEADER") == NULL) {
        setError(JNI_DRM_NON_PROTECTED);
        free(text);
        return 0;
    }
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_CONTENTS; i++) {
        if (!contents[i].used) {
            contents[i].used = 1;
            element(text, "KID", contents[i].keyId, sizeof(contents[i].keyId));
            element(text, "LA_URL", contents[i].laUrl, sizeof(contents[i].laUrl));
            handle = i + 1;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    if (handle == 0) {
        setError(JNI_DRM_FAILURE);
    }
    free(text);
    return handle;
}

static content_t *contentFor(jlong handle) {
    if (handle < 1 || handle > MAX_CONTENTS || !contents[handle - 1].used) {
        return NULL;
    }
    return &contents[handle - 1];
}

/* ------------------------------------------------------------------------ */
/* DRMAgentNativeBridge */

#define BRIDGE(name) Java_com_obmelia_drmagent_v2_internal_DRMAgentNativeBridge_##name

JNIEXPORT jint JNICALL BRIDGE(nativeLoadPkiCredentials)(JNIEnv *env, jclass cls, jbyteArray data, jint len, jint type, jstring dir) {
    char path[1200], name[32];
    if (data == NULL || len <= 0) {
        setError(JNI_DRM_FAILURE);
        return -1;
    }
    copyJString(env, dir, dataDir, sizeof(dataDir));
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    snprintf(name, sizeof(name), "pki_%d.dat", (int) type);
    pathIn(path, sizeof(path), dataDir, name);
    FILE *f = fopen(path, "wb");
    if (f != NULL) {
        fwrite(bytes, 1, (size_t) len, f);
        fclose(f);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (f == NULL) {
        setError(JNI_DRM_FAILURE);
        return -1;
    }
    pathIn(path, sizeof(path), dataDir, "keyfile.dat");
    f = fopen(path, "ab");
    if (f != NULL) {
        fprintf(f, "%d\n", (int) type);
        fclose(f);
    }
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeInitializeAgent)(JNIEnv *env, jclass cls, jstring jDataDir, jstring appDir, jstring deviceName,
        jstring jDeviceId, jint logLevel, jbyteArray config, jboolean pkiReady, jobject radInfo, jobject coreAgentInfo) {
    char path[1200], stored[256];
    copyJString(env, jDataDir, dataDir, sizeof(dataDir));
    copyJString(env, jDeviceId, deviceId, sizeof(deviceId));

    pathIn(path, sizeof(path), dataDir, "keyfile.dat");
    if (!pkiReady && access(path, R_OK) != 0) {
        setError(JNI_DRM_INITIALIZATION_FAILED);
        throwNativeLayerException(env, "PKI not initialized", JNI_DRM_INITIALIZATION_FAILED);
        return 0;
    }

    /* The DRM store is tied to the device identifier it was created with */
    pathIn(path, sizeof(path), dataDir, "drmstore.dat");
    FILE *f = fopen(path, "r");
    if (f != NULL) {
        stored[0] = '\0';
        if (fgets(stored, sizeof(stored), f) != NULL) {
            stored[strcspn(stored, "\n")] = '\0';
        }
        fclose(f);
        if (strcmp(stored, deviceId) != 0) {
            setError(JNI_DRM_DATABASE_KEY_MISMATCH);
            throwNativeLayerException(env, "DRM store key mismatch", JNI_DRM_DATABASE_KEY_MISMATCH);
            return 0;
        }
    } else {
        f = fopen(path, "w");
        if (f == NULL) {
            setError(JNI_DRM_INITIALIZATION_FAILED);
            throwNativeLayerException(env, "DRM store can not be created", JNI_DRM_INITIALIZATION_FAILED);
            return 0;
        }
        fprintf(f, "%s\n", deviceId);
        fclose(f);
    }

    jclass coreCls = (*env)->GetObjectClass(env, coreAgentInfo);
    (*env)->SetObjectField(env, coreAgentInfo, (*env)->GetFieldID(env, coreCls, "version", "Ljava/lang/String;"), (*env)->NewStringUTF(env, "stand-in"));
    (*env)->SetObjectField(env, coreAgentInfo, (*env)->GetFieldID(env, coreCls, "buildDate", "Ljava/lang/String;"), (*env)->NewStringUTF(env, __DATE__));

    agentInitialized = 1;
    setError(JNI_DRM_SUCCESS);
    return AGENT_HANDLE;
}

JNIEXPORT jint JNICALL BRIDGE(nativeUninitializeAgent)(JNIEnv *env, jclass cls, jlong handle) {
    pthread_mutex_lock(&lock);
    memset(contents, 0, sizeof(contents));
    pthread_mutex_unlock(&lock);
    agentInitialized = 0;
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeDatabaseStoreReset)(JNIEnv *env, jclass cls) {
    char path[1200];
    if (dataDir[0] == '\0') {
        setError(JNI_DRM_FAILURE);
        return -1;
    }
    pathIn(path, sizeof(path), dataDir, "drmstore.dat");
    if (unlink(path) != 0 && access(path, F_OK) == 0) {
        setError(JNI_DRM_FAILURE);
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeDatabaseStoreCleanup)(JNIEnv *env, jclass cls) {
    /* The store holds no rights, so none has expired */
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeShakedown)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeGetLastError)(JNIEnv *env, jclass cls) {
    return lastError;
}

JNIEXPORT jint JNICALL BRIDGE(nativeInstallDrmData)(JNIEnv *env, jclass cls, jlong handle, jobject stream, jint len,
        jint type, jstring friendlyName, jstring customData, jobject response) {
    int read = 0;
    unsigned char *data = readStream(env, stream, &read);
    free(data);
    if (type == PR_REVOCATION_DATA && read > 0) {
        jclass respCls = (*env)->GetObjectClass(env, response);
        (*env)->SetObjectField(env, response, (*env)->GetFieldID(env, respCls, "responseType", "Ljava/lang/String;"), (*env)->NewStringUTF(env, "SUCCESS"));
        return 0;
    }
    /* Licenses and domain certificates can not be verified without keys: refused */
    setError(JNI_DRM_LICENSE);
    return JNI_DRM_LICENSE;
}

JNIEXPORT jobject JNICALL BRIDGE(nativeGenerateJoinDomainChallenge)(JNIEnv *env, jclass cls, jlong handle, jobject stream, jint len,
        jstring friendlyName, jstring customData) {
    char url[1024], serviceId[256], name[256], custom[1024];
    int read = 0;
    unsigned char *data = readStream(env, stream, &read);
    char *text = toText(data, read);
    free(data);
    if (!element(text, "DomainController", url, sizeof(url)) && !element(text, "RedirectUrl", url, sizeof(url))) {
        free(text);
        setError(JNI_DRM_FAILURE);
        return NULL;
    }
    element(text, "ServiceId", serviceId, sizeof(serviceId));
    free(text);
    copyJString(env, friendlyName, name, sizeof(name));
    copyJString(env, customData, custom, sizeof(custom));

    char challenge[4096];
    snprintf(challenge, sizeof(challenge),
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            "<JoinDomain xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge><Data>"
            "<ServiceID>%s</ServiceID><FriendlyName>%s</FriendlyName><CustomData>%s</CustomData>"
            "</Data></challenge></JoinDomain></soap:Body></soap:Envelope>",
            serviceId, name, custom);

    jclass respCls = (*env)->FindClass(env, "com/obmelia/drmagent/v2/GenerateJoinDomainChallengeResponse");
    jmethodID ctor = (*env)->GetMethodID(env, respCls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, respCls, ctor, (*env)->NewStringUTF(env, challenge), (*env)->NewStringUTF(env, url));
}

JNIEXPORT jobjectArray JNICALL BRIDGE(nativeDomainsGetInfo)(JNIEnv *env, jclass cls, jlong handle) {
    jclass respCls = (*env)->FindClass(env, "com/obmelia/drmagent/v2/RetrieveJoinedDomainsResponse");
    return (*env)->NewObjectArray(env, 0, respCls, NULL);
}

JNIEXPORT jbyteArray JNICALL BRIDGE(nativeGetPlayReadyDeviceID)(JNIEnv *env, jclass cls) {
    /* 16 bytes derived from the device identifier (FNV-1a, two passes) */
    unsigned char id[16];
    unsigned long long h1 = 1469598103934665603ULL, h2 = 1099511628211ULL;
    for (const char *p = deviceId; *p; p++) {
        h1 = (h1 ^ (unsigned char) *p) * 1099511628211ULL;
        h2 = (h2 ^ (unsigned char) *p) * 1469598103934665603ULL;
    }
    for (int i = 0; i < 8; i++) {
        id[i] = (unsigned char) (h1 >> (i * 8));
        id[8 + i] = (unsigned char) (h2 >> (i * 8));
    }
    jbyteArray result = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, result, 0, 16, (jbyte *) id);
    return result;
}

JNIEXPORT jint JNICALL BRIDGE(nativeSetHdmiFromBroadcast)(JNIEnv *env, jclass cls, jboolean allow) {
    hdmiAllowed = allow;
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeSetHdcpFromBroadcast)(JNIEnv *env, jclass cls, jboolean allow) {
    hdcpAllowed = allow;
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeSetMiracastFromBroadcast)(JNIEnv *env, jclass cls, jboolean allow) {
    miracastAllowed = allow;
    return 0;
}

JNIEXPORT jint JNICALL BRIDGE(nativeVerifyRootDetectionSupportFeature)(JNIEnv *env, jclass cls, jlong handle) {
    return 0;
}

/* Bits: 2 root files present, 4 su executable found, 8 system directory writable */
JNIEXPORT jint JNICALL BRIDGE(nativeIsDeviceRooted)(JNIEnv *env, jclass cls) {
    static const char *files[] = { "/system/app/Superuser.apk", "/system/etc/init.d/99SuperSUDaemon", NULL };
    static const char *su[] = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", NULL };
    int result = 0;
    for (int i = 0; files[i] != NULL; i++) {
        if (access(files[i], F_OK) == 0) {
            result |= 2;
        }
    }
    for (int i = 0; su[i] != NULL; i++) {
        if (access(su[i], X_OK) == 0) {
            result |= 4;
        }
    }
    if (access("/system", F_OK) == 0 && access("/system", W_OK) == 0) {
        result |= 8;
    }
    return result;
}

/* The stand-in has no secure clock */
JNIEXPORT jint JNICALL BRIDGE(nativeIsTimeTrusted)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jlong JNICALL BRIDGE(nativeResolveDaandContextHandle)(JNIEnv *env, jclass cls) {
    return agentInitialized ? AGENT_HANDLE : 0;
}

JNIEXPORT jobject JNICALL BRIDGE(createByteBuffer)(JNIEnv *env, jclass cls, jint size) {
    void *memory = malloc(size > 0 ? (size_t) size : 1);
    return (*env)->NewDirectByteBuffer(env, memory, size);
}

JNIEXPORT void JNICALL BRIDGE(releaseByteBuffer)(JNIEnv *env, jclass cls, jobject buffer) {
    if (buffer != NULL) {
        free((*env)->GetDirectBufferAddress(env, buffer));
    }
}

JNIEXPORT void JNICALL BRIDGE(free)(JNIEnv *env, jclass cls, jlong handle) {
}

/* ------------------------------------------------------------------------ */
/* DRMContentImpl */

#define CONTENT(name) Java_com_obmelia_drmagent_v2_internal_DRMContentImpl_##name

JNIEXPORT jlong JNICALL CONTENT(nativeInitializeFromBytes)(JNIEnv *env, jobject self, jlong agent, jbyteArray header) {
    if (header == NULL) {
        setError(JNI_DRM_NON_PROTECTED);
        return 0;
    }
    jsize len = (*env)->GetArrayLength(env, header);
    jbyte *bytes = (*env)->GetByteArrayElements(env, header, NULL);
    jlong handle = openContent((const unsigned char *) bytes, len);
    (*env)->ReleaseByteArrayElements(env, header, bytes, JNI_ABORT);
    return handle;
}

JNIEXPORT jlong JNICALL CONTENT(nativeInitialize)(JNIEnv *env, jobject self, jlong agent, jstring jPath) {
    char path[1200];
    copyJString(env, jPath, path, sizeof(path));
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        setError(-26);
        return 0;
    }
    unsigned char *data = malloc(65536);
    int len = (int) fread(data, 1, 65536, f);
    fclose(f);
    jlong handle = openContent(data, len);
    free(data);
    return handle;
}

JNIEXPORT jint JNICALL CONTENT(nativeUninitialize)(JNIEnv *env, jobject self, jlong agent, jlong handle) {
    pthread_mutex_lock(&lock);
    content_t *content = contentFor(handle);
    if (content != NULL) {
        memset(content, 0, sizeof(*content));
    }
    pthread_mutex_unlock(&lock);
    return content != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL CONTENT(nativeDeleteRights)(JNIEnv *env, jobject self, jlong agent, jlong handle) {
    return contentFor(handle) != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL CONTENT(nativeGetConstraint)(JNIEnv *env, jobject self, jlong agent, jlong handle, jint permission, jobject constraint) {
    if (contentFor(handle) == NULL) {
        setError(JNI_DRM_FAILURE);
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, constraint);
    (*env)->SetIntField(env, constraint, (*env)->GetFieldID(env, cls, "nativeRightsStatus", "I"), RIGHTS_STATUS_NO_RIGHTS);
    return 0;
}

/* 1 content id, 2 content type, 3 silent license acquisition URL (DRMMetaData ordinal + 1) */
JNIEXPORT jstring JNICALL CONTENT(nativeGetMetaData)(JNIEnv *env, jobject self, jlong agent, jlong handle, jint type) {
    content_t *content = contentFor(handle);
    if (content == NULL) {
        return NULL;
    }
    switch (type) {
        case 1:
            return content->keyId[0] ? (*env)->NewStringUTF(env, content->keyId) : NULL;
        case 2:
            return (*env)->NewStringUTF(env, "application/vnd.ms-playready");
        case 3:
            return content->laUrl[0] ? (*env)->NewStringUTF(env, content->laUrl) : NULL;
        default:
            return NULL;
    }
}

JNIEXPORT jbyteArray JNICALL CONTENT(nativeGenerateLicenseChallenge)(JNIEnv *env, jobject self, jlong agent, jlong handle, jstring customData, jint requestType) {
    char custom[1024], challenge[4096];
    content_t *content = contentFor(handle);
    if (content == NULL) {
        setError(JNI_DRM_FAILURE);
        return NULL;
    }
    copyJString(env, customData, custom, sizeof(custom));
    snprintf(challenge, sizeof(challenge),
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            "<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge><Challenge>"
            "<LA><Version>1</Version><ContentHeader><WRMHEADER><DATA><KID>%s</KID></DATA></WRMHEADER></ContentHeader>"
            "<CustomData>%s</CustomData></LA>"
            "</Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>",
            content->keyId, custom);
    jsize len = (jsize) strlen(challenge);
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, (jbyte *) challenge);
    return result;
}

JNIEXPORT jint JNICALL CONTENT(nativeSetContent)(JNIEnv *env, jobject self, jlong agent, jlong handle, jobjectArray headers,
        jint format, jint scheme, jstring uri, jstring sessionId, jboolean downloadAndPlay) {
    return 0;
}

JNIEXPORT jint JNICALL CONTENT(nativeEmbedLicenses)(JNIEnv *env, jobject self, jlong agent, jstring path) {
    /* There are no licenses to embed */
    setError(JNI_DRM_NOT_SUPPORTED);
    return JNI_DRM_NOT_SUPPORTED;
}

JNIEXPORT void JNICALL CONTENT(nativeValidateState)(JNIEnv *env, jobject self, jlong agent, jint format, jstring uri, jint playerType,
        jboolean live, jboolean protectedContent) {
}

JNIEXPORT jint JNICALL CONTENT(nativeVerifyDownloadFeature)(JNIEnv *env, jobject self, jlong agent, jint format) {
    return 0;
}

/* ------------------------------------------------------------------------ */
/* LVMediaPlayerHelper: the stand-in has no SSL credentials for the player (empty files) and no
 * VideoShield. */

#define LVHELPER(name) Java_com_obmelia_drmagent_v2_internal_nativeplayer_LVMediaPlayerHelper_##name

JNIEXPORT jint JNICALL LVHELPER(nativeSetMediaPlayerSslData)(JNIEnv *env, jclass cls, jobject sslData) {
    jclass dataCls = (*env)->GetObjectClass(env, sslData);
    const char *fields[] = {"_serverCAData", "_playerKeyData", "_playerCertData"};
    for (int i = 0; i < 3; i++) {
        (*env)->SetObjectField(env, sslData, (*env)->GetFieldID(env, dataCls, fields[i], "[B"), (*env)->NewByteArray(env, 0));
    }
    return JNI_DRM_SUCCESS;
}

JNIEXPORT jint JNICALL LVHELPER(nativeIsVideoShieldEnabled)(JNIEnv *env, jclass cls) {
    return JNI_DRM_NOT_SUPPORTED;
}

/* ------------------------------------------------------------------------ */
/* ProxyClass: a local HTTP listener (plain HTTP, one request per connection). Each GET path is
 * handed to the Java NativeResponseHandler; a clear body (mEncrypted false) is served as it is,
 * while an encrypted one gets 503, as there is nothing here to decrypt it with. */

#define PROXY(name) Java_com_obmelia_drmagent_v2_internal_nativeplayer_proxy_ProxyClass_##name

typedef struct {
    int fd;
    pthread_t thread;
    JavaVM *vm;
    jobject handler;
} proxy_t;

static void sendStatus(int client, const char *status) {
    char head[256];
    int n = snprintf(head, sizeof(head), "HTTP/1.1 %s\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", status);
    ssize_t sent = send(client, head, (size_t) n, 0);
    (void) sent;
}

/* Reads the holder's input stream to its end; returns the bytes (malloc'ed) and their count. */
static unsigned char *readHolderStream(JNIEnv *env, jobject stream, int *outLen) {
    unsigned char *data = readStream(env, stream, outLen);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    jmethodID close = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "close", "()V");
    (*env)->CallVoidMethod(env, stream, close);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    }
    return data;
}

static void serve(proxy_t *proxy, JNIEnv *env, int client) {
    char request[4096], path[2048];
    ssize_t n = recv(client, request, sizeof(request) - 1, 0);
    if (n <= 0) {
        return;
    }
    request[n] = '\0';
    if (sscanf(request, "GET %2047s", path) != 1) {
        sendStatus(client, "405 Method Not Allowed");
        return;
    }

    jclass handlerCls = (*env)->GetObjectClass(env, proxy->handler);
    jmethodID handle = (*env)->GetMethodID(env, handlerCls, "handle",
            "(Ljava/lang/String;)Lcom/obmelia/drmagent/v2/internal/nativeplayer/proxy/NativeResponseHandler$ResponseHolder;");
    jobject holder = (*env)->CallObjectMethod(env, proxy->handler, handle, (*env)->NewStringUTF(env, path));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        holder = NULL;
    }
    if (holder == NULL) {
        sendStatus(client, "404 Not Found");
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, holder);
    jint status = (*env)->GetIntField(env, holder, (*env)->GetFieldID(env, cls, "mStatus", "I"));
    jboolean encrypted = (*env)->GetBooleanField(env, holder, (*env)->GetFieldID(env, cls, "mEncrypted", "Z"));
    jobject stream = (*env)->GetObjectField(env, holder, (*env)->GetFieldID(env, cls, "mInputStream", "Ljava/io/InputStream;"));
    jstring type = (jstring) (*env)->GetObjectField(env, holder, (*env)->GetFieldID(env, cls, "mContentType", "Ljava/lang/String;"));
    if (status != 200 || stream == NULL) {
        sendStatus(client, "404 Not Found");
        return;
    }
    if (encrypted) {
        sendStatus(client, "503 Service Unavailable");
        return;
    }

    int len = 0;
    unsigned char *body = readHolderStream(env, stream, &len);
    char contentType[256], head[512];
    copyJString(env, type, contentType, sizeof(contentType));
    int headLen = snprintf(head, sizeof(head), "HTTP/1.1 200 OK\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
            contentType[0] ? contentType : "application/octet-stream", len);
    ssize_t sent = send(client, head, (size_t) headLen, 0);
    for (int off = 0; sent >= 0 && off < len; off += (int) sent) {
        sent = send(client, body + off, (size_t) (len - off), 0);
    }
    free(body);
}

static void *proxyLoop(void *arg) {
    proxy_t *proxy = (proxy_t *) arg;
    JNIEnv *env = NULL;
    (*proxy->vm)->AttachCurrentThreadAsDaemon(proxy->vm, (void **) &env, NULL);
    for (;;) {
        int client = accept(proxy->fd, NULL, NULL);
        if (client < 0) {
            break;
        }
        (*env)->PushLocalFrame(env, 64);
        serve(proxy, env, client);
        (*env)->PopLocalFrame(env, NULL);
        close(client);
    }
    (*proxy->vm)->DetachCurrentThread(proxy->vm);
    return NULL;
}

JNIEXPORT void JNICALL PROXY(nativeStartHTTPD)(JNIEnv *env, jobject self, jlong agent, jobject handler, jobject configuration) {
    jclass cls = (*env)->GetObjectClass(env, configuration);
    jfieldID portField = (*env)->GetFieldID(env, cls, "_port", "I");
    jfieldID handleField = (*env)->GetFieldID(env, cls, "_handle", "J");

    struct sockaddr_in address;
    memset(&address, 0, sizeof(address));
    address.sin_family = AF_INET;
    address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    address.sin_port = htons((unsigned short) (*env)->GetIntField(env, configuration, portField));

    int fd = socket(AF_INET, SOCK_STREAM, 0);
    int one = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
    socklen_t size = sizeof(address);
    if (fd < 0 || bind(fd, (struct sockaddr *) &address, sizeof(address)) != 0 || listen(fd, 8) != 0
            || getsockname(fd, (struct sockaddr *) &address, &size) != 0) {
        if (fd >= 0) {
            close(fd);
        }
        throwNativeLayerException(env, "Proxy could not be started", -8);
        return;
    }

    proxy_t *proxy = malloc(sizeof(proxy_t));
    proxy->fd = fd;
    (*env)->GetJavaVM(env, &proxy->vm);
    proxy->handler = (*env)->NewGlobalRef(env, handler);
    pthread_create(&proxy->thread, NULL, proxyLoop, proxy);

    (*env)->SetIntField(env, configuration, portField, ntohs(address.sin_port));
    (*env)->SetLongField(env, configuration, handleField, (jlong) (intptr_t) proxy);
}

JNIEXPORT jint JNICALL PROXY(nativeStopHTTPD)(JNIEnv *env, jobject self, jlong handle) {
    proxy_t *proxy = (proxy_t *) (intptr_t) handle;
    if (proxy == NULL) {
        return -1;
    }
    shutdown(proxy->fd, SHUT_RDWR);
    close(proxy->fd);
    pthread_join(proxy->thread, NULL);
    (*env)->DeleteGlobalRef(env, proxy->handler);
    free(proxy);
    return 0;
}
