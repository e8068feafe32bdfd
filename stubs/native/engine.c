/*
 * Stand-in for the native game engine, libnative-activity.so. It is no engine: it records each call
 * the host makes as a line "name arg arg ...", for com.allatia.EngineLog to read. Its loop presents
 * a frame through the activity's SwapBuffers() and returns false once BACK (keycode 4, event id 1)
 * was received since androidinit.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEYCODE_BACK 4

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *calls;
static size_t used, capacity;
static int backReceived;

static void record(const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	int length = vsnprintf(line, sizeof line - 1, format, args);
	va_end(args);
	if (length < 0) return;
	if (length > (int) sizeof line - 2) length = sizeof line - 2;
	line[length++] = '\n';

	pthread_mutex_lock(&lock);
	if (used + length + 1 > capacity) {
		capacity = (used + length + 1) * 2;
		calls = realloc(calls, capacity);
	}
	memcpy(calls + used, line, length);
	used += length;
	calls[used] = '\0';
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setassetmanager(JNIEnv *env, jclass cls, jobject manager)
{
	record("setassetmanager %s", manager ? "set" : "null");
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidinit(JNIEnv *env, jclass cls, jobject activity, jint width, jint height)
{
	backReceived = 0;
	record("androidinit %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetpath(JNIEnv *env, jclass cls, jstring path)
{
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	record("androidsetpath %s", chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT jboolean JNICALL Java_com_allatia_JNexusInterface_androidnativeloop(JNIEnv *env, jclass cls, jobject activity)
{
	record("androidnativeloop");
	jmethodID swap = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "SwapBuffers", "()V");
	(*env)->CallVoidMethod(env, activity, swap);
	return backReceived ? JNI_FALSE : JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidkeyinput(JNIEnv *env, jclass cls, jint keyCode, jint eventId)
{
	record("androidkeyinput %d %d", keyCode, eventId);
	if (keyCode != KEYCODE_BACK) return 0;
	if (eventId == 1) backReceived = 1;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidcharinput(JNIEnv *env, jclass cls, jint charCode, jint keyCode)
{
	record("androidcharinput %d %d", charCode, keyCode);
	return 0;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setpaused(JNIEnv *env, jclass cls, jboolean paused)
{
	record("setpaused %d", paused);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_setstopped(JNIEnv *env, jclass cls, jboolean stopped)
{
	record("setstopped %d", stopped);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_userpresent(JNIEnv *env, jclass cls, jboolean present)
{
	record("userpresent %d", present);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetscreentype(JNIEnv *env, jclass cls, jint screenType)
{
	record("androidsetscreentype %d", screenType);
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusSurfaceView_androidmouseinput(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint action, jint pointerId)
{
	record("androidmouseinput %g %g %d %d", x, y, action, pointerId);
	return 0;
}

/* Returns the lines recorded so far and forgets them. */
JNIEXPORT jstring JNICALL Java_com_allatia_EngineLog_takeCalls(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	jstring result = (*env)->NewStringUTF(env, calls ? calls : "");
	used = 0;
	if (calls) calls[0] = '\0';
	pthread_mutex_unlock(&lock);
	return result;
}
