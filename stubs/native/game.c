/*
 * Stand-in for the game's native library (the Cocos2d-x C++ game is not here): only the natives
 * that the Java side's calls reach. The game's resources are amounts that start at 0.
 */
#include <jni.h>
#include <stdio.h>

#define RESOURCE_TYPES 8

static int amounts[RESOURCE_TYPES];

JNIEXPORT jint JNICALL Java_com_evsara_apphelper_SNSGameHelper_addGameResourceNative(JNIEnv *env, jobject self, jint type, jint amount)
{
    if (type < 0 || type >= RESOURCE_TYPES)
        return 0;
    amounts[type] += amount;
    return amounts[type];
}

JNIEXPORT jint JNICALL Java_com_evsara_apphelper_SNSGameHelper_getGameResourceNative(JNIEnv *env, jobject self, jint type)
{
    if (type < 0 || type >= RESOURCE_TYPES)
        return 0;
    return amounts[type];
}

/* The game's save text: its resource amounts, comma separated. */
JNIEXPORT jstring JNICALL Java_com_evsara_apphelper_SNSGameHelper_getGameData(JNIEnv *env, jobject self)
{
    char text[RESOURCE_TYPES * 12 + 1];
    int length = 0;
    for (int i = 0; i < RESOURCE_TYPES; i++)
        length += sprintf(text + length, i == 0 ? "%d" : ",%d", amounts[i]);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT void JNICALL Java_com_evsara_apphelperbase_SNSGameHelperBase_postNotificationNative(JNIEnv *env, jobject self, jstring name)
{
    const char *text = (*env)->GetStringUTFChars(env, name, NULL);
    printf("Game notification: %s\n", text);
    fflush(stdout);
    (*env)->ReleaseStringUTFChars(env, name, text);
}
