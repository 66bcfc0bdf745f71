/*
 * Stand-in for libcocos2dcpp, the game's C++ side (not in this repository). Each native method that
 * the Java side declares writes one line through android.util.Log under the tag "cocos2dcpp": its
 * name and its arguments, so that runs and tests read what reached the C++ side.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_MAX_LEN 4096

static void append(char *line, const char *text) {
	strncat(line, text, LINE_MAX_LEN - strlen(line) - 1);
}

static void appendString(JNIEnv *env, char *line, jstring s) {
	if (s == NULL) {
		append(line, "null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	append(line, chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

static void appendObjects(JNIEnv *env, char *line, jobjectArray array) {
	if (array == NULL) {
		append(line, "null");
		return;
	}
	jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
	jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
	jsize n = (*env)->GetArrayLength(env, array);
	append(line, "[");
	for (jsize i = 0; i < n; i++) {
		jobject element = (*env)->GetObjectArrayElement(env, array, i);
		if (i > 0)
			append(line, ", ");
		appendString(env, line, element == NULL ? NULL : (jstring)(*env)->CallObjectMethod(env, element, toString));
	}
	append(line, "]");
}

static void logLine(JNIEnv *env, const char *line) {
	jclass logClass = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, logClass, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, line));
}

static void logStrings(JNIEnv *env, const char *name, jstring a, jstring b, int count) {
	char line[LINE_MAX_LEN];
	snprintf(line, sizeof line, "%s(", name);
	if (count > 0)
		appendString(env, line, a);
	if (count > 1) {
		append(line, ", ");
		appendString(env, line, b);
	}
	append(line, ")");
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_com_core_PGCommon_openURLActEnd(JNIEnv *env, jclass c) {
	logStrings(env, "openURLActEnd", NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_com_core_webview_PGWebview_closeWebview(JNIEnv *env, jobject o) {
	logStrings(env, "closeWebview", NULL, NULL, 0);
}

/* LINE share links open outside the web view. */
JNIEXPORT jboolean JNICALL Java_com_core_webview_PGWebview_isOpenURLbyBrowser(JNIEnv *env, jobject o, jstring url) {
	static const char *linePrefix = "http://line.naver.jp/R/msg/text/?";
	logStrings(env, "isOpenURLbyBrowser", url, NULL, 1);
	if (url == NULL)
		return JNI_FALSE;
	const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
	jboolean isLine = strncmp(chars, linePrefix, strlen(linePrefix)) == 0;
	(*env)->ReleaseStringUTFChars(env, url, chars);
	return isLine;
}

JNIEXPORT void JNICALL Java_com_core_webview_PGWebview_actionBeforeLoadURL(JNIEnv *env, jobject o, jstring url) {
	logStrings(env, "actionBeforeLoadURL", url, NULL, 1);
}

JNIEXPORT void JNICALL Java_com_core_webview_PGWebview_actionWhenURLResponse(JNIEnv *env, jobject o, jstring url, jstring response) {
	logStrings(env, "actionWhenURLResponse", url, response, 2);
}

JNIEXPORT void JNICALL Java_platform_util_NetworkUtil_doCPluseMultiLoadFinish(JNIEnv *env, jobject o, jstring url, jbyteArray datas) {
	char line[LINE_MAX_LEN] = "doCPluseMultiLoadFinish(";
	char length[32] = "null";
	appendString(env, line, url);
	if (datas != NULL)
		snprintf(length, sizeof length, "%d", (int)(*env)->GetArrayLength(env, datas));
	append(line, ", ");
	append(line, length);
	append(line, ")");
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_platform_util_vedio_VideoPlayer_didBegin(JNIEnv *env, jobject o) {
	logStrings(env, "didBegin", NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_platform_util_vedio_VideoPlayer_didEnd(JNIEnv *env, jobject o) {
	logStrings(env, "didEnd", NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_platform_util_billing_JNIGetBilling_doCPluseCompleteTrans(JNIEnv *env, jobject o, jstring productID, jstring orderID) {
	logStrings(env, "doCPluseCompleteTrans", productID, orderID, 2);
}

JNIEXPORT void JNICALL Java_platform_util_billing_JNIGetBilling_doCPluseFailedTrans(JNIEnv *env, jobject o, jstring productID, jstring orderID) {
	logStrings(env, "doCPluseFailedTrans", productID, orderID, 2);
}

JNIEXPORT void JNICALL Java_platform_util_billing_JNIGetBilling_doCPluseRestoreTrans(JNIEnv *env, jobject o, jstring productID, jstring orderID) {
	logStrings(env, "doCPluseRestoreTrans", productID, orderID, 2);
}

JNIEXPORT void JNICALL Java_platform_util_facebook_JNIFBDelegate_doCPluseLoginSuccess(JNIEnv *env, jobject o) {
	logStrings(env, "doCPluseLoginSuccess", NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_platform_util_facebook_JNIFBDelegate_doCPluseLoginError(JNIEnv *env, jobject o, jstring err) {
	logStrings(env, "doCPluseLoginError", err, NULL, 1);
}

JNIEXPORT void JNICALL Java_platform_util_facebook_JNIFBDelegate_doCPluseLogout(JNIEnv *env, jobject o) {
	logStrings(env, "doCPluseLogout", NULL, NULL, 0);
}

JNIEXPORT void JNICALL Java_platform_util_facebook_JNIFBDelegate_doCPluseInviteFriend(JNIEnv *env, jobject o, jint resType, jobjectArray fuids) {
	char line[LINE_MAX_LEN];
	snprintf(line, sizeof line, "doCPluseInviteFriend(%d, ", (int)resType);
	appendObjects(env, line, fuids);
	append(line, ")");
	logLine(env, line);
}

JNIEXPORT void JNICALL Java_platform_util_facebook_JNIFBDelegate_doCPlusePostMyWall(JNIEnv *env, jobject o, jint resType) {
	char line[LINE_MAX_LEN];
	snprintf(line, sizeof line, "doCPlusePostMyWall(%d)", (int)resType);
	logLine(env, line);
}
