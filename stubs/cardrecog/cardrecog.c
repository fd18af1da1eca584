/*
 * Stand-in for the card recognizer's native library (libcardrecog.so). The real one finds cards
 * in the camera picture; this one reads the card text that a test frame carries as ASCII in its
 * luminance plane: from its start, or with flip from its end backwards (where
 * CamaraPreview.flipFrame puts it). The recognizer's tuning arguments are accepted and unused.
 */
#include <jni.h>
#include <string.h>

static int is_card(int rank, int suit)
{
	return rank && suit && strchr("23456789TJQKA", rank) && strchr("cdhs", suit);
}

JNIEXPORT jstring JNICALL Java_com_rentenia_cardrecog_CamaraPreview_FindCard(JNIEnv *env,
		jobject self, jint width, jint height, jint smoothing, jint history, jint historyExtend,
		jint cannyEdges, jint erodeDilate, jint filterImage, jint templateVerify,
		jint sizeVerify, jint suppressRed, jint flip, jbyteArray frame)
{
	jsize length = (*env)->GetArrayLength(env, frame);
	jsize luma = width * height < length ? width * height : length;
	char text[256];
	int n = 0;
	jbyte *pixels = (*env)->GetByteArrayElements(env, frame, NULL);

	while (n + 2 <= luma && n + 2 < (int) sizeof text) {
		int rank = (unsigned char) pixels[flip ? luma - 1 - n : n];
		int suit = (unsigned char) pixels[flip ? luma - 2 - n : n + 1];
		if (!is_card(rank, suit))
			break;
		text[n++] = (char) rank;
		text[n++] = (char) suit;
	}
	text[n] = '\0';
	(*env)->ReleaseByteArrayElements(env, frame, pixels, JNI_ABORT);
	return (*env)->NewStringUTF(env, text);
}
