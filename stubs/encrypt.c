/*
 * STAND-IN for the maker's native "encrypt" library, whose cipher is not in these sources: it
 * hands each value back unchanged, so the settings file holds the LDAP password as typed.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dortaren_authenticationserver_Encryption_decrypt(JNIEnv *env, jclass cls, jstring value)
{
	return value;
}
