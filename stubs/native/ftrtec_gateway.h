/*
 * Shared code of the stand-ins for the FT-RTEC native gateways (libFTRTEC_Gateway,
 * libFTRTEC_GatewayProducer, libFTRTEC_GatewayConsumer), which can't be had here; each library's
 * .c file includes it and maps its class's native methods onto these functions.
 *
 * Transport: UDP datagrams on 127.0.0.1. Channel NAME is the folder $TMPDIR/ftrtec/NAME (TMPDIR
 * defaults to /tmp); each registered consumer binds its own port and lists itself there as the
 * file <pid>.<port>, removed on disconnect. push sends the bytes as one datagram (at most 65507
 * bytes) to every consumer listed, skipping and removing files left by processes that have ended.
 * No real-time scheduling: changeMode only prints the mode's numbers.
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <pthread.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define GW(cls, method) JNIEXPORT void JNICALL \
    Java_com_sellabex_eagan_pces_1demo_messaging_gateway_##cls##_##method

#define SLOTS 256
#define MAX_DATAGRAM 65507

/* One registered producer or consumer, found by the identity of its Java object. */
struct gw
{
    jweak self;                 /* NULL in a free slot */
    int fd;
    char path[512];             /* producer: the channel's folder; consumer: its file */
    struct sockaddr_in addr;    /* consumer: its own address, to wake it on disconnect */
    volatile int stop;
};

static struct gw producers[SLOTS], consumers[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* called with lock held */
static inline struct gw *find(JNIEnv *env, struct gw *table, jobject self)
{
    for (int i = 0; i < SLOTS; i++)
        if (table[i].self && (*env)->IsSameObject(env, table[i].self, self))
            return &table[i];
    return NULL;
}

/* called with lock held */
static inline struct gw *add(JNIEnv *env, struct gw *table, jobject self)
{
    for (int i = 0; i < SLOTS; i++)
        if (!table[i].self)
        {
            memset(&table[i], 0, sizeof table[i]);
            table[i].fd = -1;
            table[i].self = (*env)->NewWeakGlobalRef(env, self);
            return &table[i];
        }
    fprintf(stderr, "FTRTEC gateway: more than %d producers or consumers\n", SLOTS);
    return NULL;
}

/* called with lock held */
static inline void release(JNIEnv *env, struct gw *g)
{
    if (g->fd >= 0) close(g->fd);
    (*env)->DeleteWeakGlobalRef(env, g->self);
    g->self = NULL;
}

static inline struct sockaddr_in loopback(int port)
{
    struct sockaddr_in a;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    a.sin_port = htons(port);
    return a;
}

/* Writes the channel's folder into out, creating it; returns 0 on success. */
static inline int channel_dir(JNIEnv *env, jstring name, char *out, size_t size)
{
    const char *tmp = getenv("TMPDIR");
    const char *channel = (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(out, size, "%s/ftrtec", tmp && *tmp ? tmp : "/tmp");
    mkdir(out, 0777);
    snprintf(out + strlen(out), size - strlen(out), "/%s", channel);
    (*env)->ReleaseStringUTFChars(env, name, channel);
    if (mkdir(out, 0777) == 0 || errno == EEXIST) return 0;
    perror(out);
    return -1;
}

static inline void producer_register(JNIEnv *env, jobject self, jstring name)
{
    pthread_mutex_lock(&lock);
    struct gw *g = find(env, producers, self);
    if (!g && (g = add(env, producers, self)))
        g->fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (g && channel_dir(env, name, g->path, sizeof g->path) == 0)
        printf("FTRTEC gateway: producer registered on %s\n", g->path);
    fflush(stdout);
    pthread_mutex_unlock(&lock);
}

static inline void producer_disconnect(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    struct gw *g = find(env, producers, self);
    if (g) release(env, g);
    pthread_mutex_unlock(&lock);
}

static inline void producer_push(JNIEnv *env, jobject self, jbyteArray msg)
{
    jsize n = (*env)->GetArrayLength(env, msg);
    jbyte *bytes = (*env)->GetByteArrayElements(env, msg, NULL);
    pthread_mutex_lock(&lock);
    struct gw *g = find(env, producers, self);
    DIR *dir = g ? opendir(g->path) : NULL;
    if (!g) fprintf(stderr, "FTRTEC gateway: push on a producer that is not registered\n");
    for (struct dirent *e; dir && (e = readdir(dir));)
    {
        int pid, port;
        if (sscanf(e->d_name, "%d.%d", &pid, &port) != 2) continue;
        if (kill(pid, 0) < 0 && errno == ESRCH)
        {
            unlinkat(dirfd(dir), e->d_name, 0);
            continue;
        }
        struct sockaddr_in to = loopback(port);
        if (sendto(g->fd, bytes, n, 0, (struct sockaddr *) &to, sizeof to) < 0)
            perror("FTRTEC gateway: push");
    }
    if (dir) closedir(dir);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, msg, bytes, JNI_ABORT);
}

/* Blocks, handing each datagram to handler.handleRecv(byte[]), until consumer_disconnect. */
static inline void consumer_register(JNIEnv *env, jobject self, jobject handler, jstring name)
{
    jmethodID handleRecv = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, handler),
        "handleRecv", "([B)V");
    if (!handleRecv) return;
    pthread_mutex_lock(&lock);
    struct gw *g = find(env, consumers, self);
    if (g && g->stop)
    {   /* disconnected before it registered */
        release(env, g);
        pthread_mutex_unlock(&lock);
        return;
    }
    if (!g && !(g = add(env, consumers, self)))
    {
        pthread_mutex_unlock(&lock);
        return;
    }
    char dir[400];
    socklen_t len = sizeof g->addr;
    g->addr = loopback(0);
    if (channel_dir(env, name, dir, sizeof dir) < 0 || (g->fd = socket(AF_INET, SOCK_DGRAM, 0)) < 0
        || bind(g->fd, (struct sockaddr *) &g->addr, len) < 0
        || getsockname(g->fd, (struct sockaddr *) &g->addr, &len) < 0)
    {
        perror("FTRTEC gateway: consumer");
        release(env, g);
        pthread_mutex_unlock(&lock);
        return;
    }
    snprintf(g->path, sizeof g->path, "%s/%d.%d", dir, (int) getpid(), ntohs(g->addr.sin_port));
    close(open(g->path, O_CREAT | O_WRONLY, 0644));
    printf("FTRTEC gateway: consumer registered as %s\n", g->path);
    fflush(stdout);
    pthread_mutex_unlock(&lock);

    char *buf = malloc(MAX_DATAGRAM);
    for (;;)
    {
        ssize_t n = recv(g->fd, buf, MAX_DATAGRAM, 0);
        if (g->stop) break;
        if (n < 0)
        {
            if (errno == EINTR) continue;
            perror("FTRTEC gateway: receive");
            break;
        }
        jbyteArray msg = (*env)->NewByteArray(env, n);
        (*env)->SetByteArrayRegion(env, msg, 0, n, (jbyte *) buf);
        (*env)->CallVoidMethod(env, handler, handleRecv, msg);
        if ((*env)->ExceptionCheck(env))
        {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, msg);
    }
    free(buf);
    pthread_mutex_lock(&lock);
    unlink(g->path);
    release(env, g);
    pthread_mutex_unlock(&lock);
}

static inline void consumer_disconnect(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    struct gw *g = find(env, consumers, self);
    if (!g && (g = add(env, consumers, self)))
        g->stop = 1;
    else if (g && !g->stop)
    {   /* unlist it, then wake its receive with an empty datagram */
        g->stop = 1;
        unlink(g->path);
        sendto(g->fd, "", 0, 0, (struct sockaddr *) &g->addr, sizeof g->addr);
    }
    pthread_mutex_unlock(&lock);
}

static inline jint call_int(JNIEnv *env, jobject o, const char *getter)
{
    return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o),
        getter, "()I"));
}

static inline void change_mode(JNIEnv *env, jobject mode)
{
    if (!mode)
    {
        printf("FTRTEC gateway: changeMode without a mode\n");
        fflush(stdout);
        return;
    }
    jint num = call_int(env, mode, "getModeNum"), urgency = call_int(env, mode, "getUrgency");
    jint importance = call_int(env, mode, "getImportance");
    jint periodic = call_int(env, mode, "getPeriodic"), rtInfo = call_int(env, mode, "getRT_Info");
    jlong latency = (*env)->CallLongMethod(env, mode, (*env)->GetMethodID(env,
        (*env)->GetObjectClass(env, mode), "getLatency", "()J"));
    if ((*env)->ExceptionCheck(env)) return;
    printf("FTRTEC gateway: mode %d urgency %d importance %d periodic %d latency %lld rt_info %d\n",
        (int) num, (int) urgency, (int) importance, (int) periodic, (long long) latency, (int) rtInfo);
    fflush(stdout);
}
