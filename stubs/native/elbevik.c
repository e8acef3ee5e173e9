/* SKELETON: stand-in for the membership portal's native client library, to be written for real (issue 6). */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_elbevik_sdk_core_ElbeVikPortal_getVersion(JNIEnv *env, jobject self)
{
	return 1;
}
