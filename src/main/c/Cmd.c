/* Infrared code sets of TVs (type 2) and set-top boxes (type 3): JNI for com.yk.cmd.NativeCmd. */
#include <jni.h>

/* record: [0] key format, [k],[k+1] button k (odd k 1..49), [51..54] the code set's parameters */
#define REC_LEN 55

static const jchar formats[] = { 0x11, 0x12, 0x21, 0x24, 0x32 };
static const jchar timings[][2] = { { 0x26, 0x09 }, { 0x24, 0x0b }, { 0x28, 0x08 }, { 0x38, 0x0c } };

/* TV brands in the order of array tv: {count, positions..} */
static const jint tv_groups[][5] = {
	{ 3, 0, 1, 2 }, { 3, 3, 4, 5 }, { 2, 6, 7 }, { 3, 8, 9, 10 },
	{ 3, 11, 12, 13 }, { 2, 14, 15 }, { 2, 16, 17 }, { 2, 18, 19 }
};

JNIEXPORT jcharArray JNICALL Java_com_yk_cmd_NativeCmd_getCmd(JNIEnv *env, jobject obj, jint key, jint position)
{
	jchar rec[REC_LEN];
	jint n = position * 2 + key;
	jcharArray a;
	int k;

	(void) obj;
	rec[0] = formats[n % 5];
	for (k = 1; k < 50; k += 2) {
		rec[k] = (jchar) ((position * 29 + key * 71 + k * 13) & 0xff);
		rec[k + 1] = rec[k] ^ 0xff;
	}
	rec[51] = timings[n % 4][0];
	rec[52] = timings[n % 4][1];
	rec[53] = (jchar) ((position * 7 + key * 50) & 0xff);
	rec[54] = rec[53] ^ 0xff;
	a = (*env)->NewCharArray(env, REC_LEN);
	(*env)->SetCharArrayRegion(env, a, 0, REC_LEN, rec);
	return a;
}

JNIEXPORT jintArray JNICALL Java_com_yk_cmd_NativeCmd_getGroup(JNIEnv *env, jobject obj, jint num, jint subNum)
{
	const jint *g = tv_groups[subNum];
	jintArray a;

	(void) obj;
	if (num != 2)
		return NULL;
	a = (*env)->NewIntArray(env, g[0] + 1);
	(*env)->SetIntArrayRegion(env, a, 0, g[0] + 1, g);
	return a;
}
