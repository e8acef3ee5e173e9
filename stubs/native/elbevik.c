/*
 * Stand-in for the membership portal's native client library (libelbevik) and the portal server
 * behind it, which cannot be had here. It answers ElbeVikPortal's native methods with the JSON the
 * portal gives: {"Success":true,"Result":{...}} or {"Success":false,"ErrorCode":n,"Errors":"..."}.
 * Answers are computed from the inputs: the request token from the device id, the access and
 * refresh tokens from the email. The token set by setAuth is kept here. Billing (balance,
 * transaction) is unpaid: the balance is 0 and a transaction is refused.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TOKEN_LIFETIME 3600

static char auth[128];
static int logging;

/* A Java string as UTF-8 in buf; null gives "". */
static const char *str(JNIEnv *env, jstring js, char *buf, size_t size)
{
	buf[0] = 0;
	if (js != NULL) {
		const char *s = (*env)->GetStringUTFChars(env, js, NULL);
		snprintf(buf, size, "%s", s);
		(*env)->ReleaseStringUTFChars(env, js, s);
	}
	return buf;
}

/* prefix followed by the FNV-1a hash of s in hex */
static void token(char *out, size_t size, const char *prefix, const char *s)
{
	unsigned long long h = 1469598103934665603ULL;
	for (; *s; s++) {
		h ^= (unsigned char)*s;
		h *= 1099511628211ULL;
	}
	snprintf(out, size, "%s%016llx", prefix, h);
}

static jstring answer(JNIEnv *env, const char *call, const char *json)
{
	if (logging)
		fprintf(stderr, "elbevik %s: %s\n", call, json);
	return (*env)->NewStringUTF(env, json);
}

static jstring ok(JNIEnv *env, const char *call, const char *result)
{
	char json[512];
	snprintf(json, sizeof json, "{\"Success\":true,\"Result\":{%s}}", result);
	return answer(env, call, json);
}

static jstring refuse(JNIEnv *env, const char *call, int code, const char *message)
{
	char json[512];
	snprintf(json, sizeof json, "{\"Success\":false,\"ErrorCode\":%d,\"Errors\":\"%s\"}", code, message);
	return answer(env, call, json);
}

static int authorized(void)
{
	return strncmp(auth, "at", 2) == 0;
}

/* ok when js is given, else a refusal with message */
static jstring given(JNIEnv *env, const char *call, jstring js, const char *message)
{
	char buf[256];
	if (!*str(env, js, buf, sizeof buf))
		return refuse(env, call, -1, message);
	return ok(env, call, "");
}

/* A refusal when no request token is set or the email or password is missing, else NULL. */
static jstring refuse_account(JNIEnv *env, const char *call, jstring email, jstring password, char *mail, size_t size)
{
	char pass[128];
	if (strncmp(auth, "rq", 2) != 0)
		return refuse(env, call, 401, "No request token.");
	if (!*str(env, email, mail, size) || !*str(env, password, pass, sizeof pass))
		return refuse(env, call, -1, "Enter your email and password.");
	return NULL;
}

/* access and refresh tokens for the account whose key is s */
static jstring tokens(JNIEnv *env, const char *call, const char *s)
{
	char access[64], refresh[64], result[256];
	token(access, sizeof access, "at", s);
	token(refresh, sizeof refresh, "rt", s);
	snprintf(result, sizeof result, "\"access_token\":\"%s\",\"refresh_token\":\"%s\",\"expires_in\":%d",
			access, refresh, TOKEN_LIFETIME);
	return ok(env, call, result);
}

JNIEXPORT jint JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_getVersion(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT void JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_setLog(JNIEnv *env, jobject self, jboolean isLog)
{
	logging = isLog;
}

JNIEXPORT void JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_setAuth(JNIEnv *env, jobject self, jstring token)
{
	str(env, token, auth, sizeof auth);
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_checkDevice(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring uuId, jint osType, jint serviceType, jstring model, jstring version, jstring key)
{
	char app[128], secure[128];
	if (!*str(env, appId, app, sizeof app) || !*str(env, secureKey, secure, sizeof secure))
		return refuse(env, "checkDevice", -1, "Unknown app.");
	if (osType != 2)
		return refuse(env, "checkDevice", -1, "Unsupported device.");
	return ok(env, "checkDevice", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_requestToken(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring uuId, jint serviceType)
{
	char device[128], request[64], result[128];
	if (!*str(env, uuId, device, sizeof device))
		return refuse(env, "requestToken", -1, "Unknown device.");
	token(request, sizeof request, "rq", device);
	snprintf(result, sizeof result, "\"request_token\":\"%s\"", request);
	return ok(env, "requestToken", result);
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_accessToken(JNIEnv *env, jobject self,
		jstring email, jstring password)
{
	char mail[256];
	jstring refusal = refuse_account(env, "accessToken", email, password, mail, sizeof mail);
	return refusal != NULL ? refusal : tokens(env, "accessToken", mail);
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_refreshToken(JNIEnv *env, jobject self, jstring token)
{
	char refresh[128];
	if (strncmp(str(env, token, refresh, sizeof refresh), "rt", 2) != 0)
		return refuse(env, "refreshToken", 401, "The login has expired. Please log in again.");
	return tokens(env, "refreshToken", refresh + 2);
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_registPotal(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring uuId, jstring email, jstring password, jint serviceType)
{
	char mail[256];
	jstring refusal = refuse_account(env, "registPotal", email, password, mail, sizeof mail);
	return refusal != NULL ? refusal : ok(env, "registPotal", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_checkEmail(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring email)
{
	return given(env, "checkEmail", email, "Enter your email.");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_findPassword(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring email)
{
	return given(env, "findPassword", email, "Enter your email.");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_isAuthorized(JNIEnv *env, jobject self)
{
	if (!authorized())
		return refuse(env, "isAuthorized", 401, "Not logged in.");
	return ok(env, "isAuthorized", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_unAuthorize(JNIEnv *env, jobject self)
{
	if (!authorized())
		return refuse(env, "unAuthorize", 401, "Not logged in.");
	auth[0] = 0;
	return ok(env, "unAuthorize", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_tokenInfo(JNIEnv *env, jobject self)
{
	char result[192];
	if (!authorized())
		return refuse(env, "tokenInfo", 401, "Not logged in.");
	snprintf(result, sizeof result, "\"access_token\":\"%s\"", auth);
	return ok(env, "tokenInfo", result);
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_mailCert(JNIEnv *env, jobject self)
{
	if (!authorized())
		return refuse(env, "mailCert", 401, "Not logged in.");
	return ok(env, "mailCert", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_resetPassword(JNIEnv *env, jobject self,
		jstring originPassword, jstring renewPassword)
{
	char origin[128], renew[128];
	if (!authorized())
		return refuse(env, "resetPassword", 401, "Not logged in.");
	if (!*str(env, originPassword, origin, sizeof origin) || !*str(env, renewPassword, renew, sizeof renew))
		return refuse(env, "resetPassword", -1, "Enter the old and the new password.");
	return ok(env, "resetPassword", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_Balance(JNIEnv *env, jobject self)
{
	if (!authorized())
		return refuse(env, "Balance", 401, "Not logged in.");
	return ok(env, "Balance", "\"balance\":0");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_Transaction(JNIEnv *env, jobject self,
		jstring productNm, jint amount, jint market, jstring pId, jstring tId)
{
	if (!authorized())
		return refuse(env, "Transaction", 401, "Not logged in.");
	return refuse(env, "Transaction", -1, "Not enough balance.");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_pushRegist(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring uuId, jint serviceType, jstring token, jint type)
{
	char device[128], push[256];
	if (!*str(env, uuId, device, sizeof device) || !*str(env, token, push, sizeof push))
		return refuse(env, "pushRegist", -1, "Unknown device.");
	return ok(env, "pushRegist", "");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_pushUnRegist(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jstring uuId, jint serviceType)
{
	return given(env, "pushUnRegist", uuId, "Unknown device.");
}

JNIEXPORT jstring JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_pushRegisted(JNIEnv *env, jobject self,
		jstring appId, jstring secureKey, jlong nId)
{
	if (nId <= 0)
		return refuse(env, "pushRegisted", -1, "Unknown push.");
	return ok(env, "pushRegisted", "");
}
