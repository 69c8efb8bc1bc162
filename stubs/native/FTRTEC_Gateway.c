/*
 * Stand-in for the FT-RTEC native gateway library libFTRTEC_Gateway (class FTRTEC_Gateway, which
 * can be both producer and consumer); the code is in ftrtec_gateway.h.
 */
#include "ftrtec_gateway.h"

GW(FTRTEC_1Gateway, registerProducer)(JNIEnv *env, jobject self, jstring name)
{
    producer_register(env, self, name);
}

GW(FTRTEC_1Gateway, disconnectProducer)(JNIEnv *env, jobject self)
{
    producer_disconnect(env, self);
}

GW(FTRTEC_1Gateway, push)(JNIEnv *env, jobject self, jbyteArray msg)
{
    producer_push(env, self, msg);
}

GW(FTRTEC_1Gateway, registerConsumer)(JNIEnv *env, jobject self, jobject handler, jstring name)
{
    consumer_register(env, self, handler, name);
}

GW(FTRTEC_1Gateway, disconnectConsumer)(JNIEnv *env, jobject self)
{
    consumer_disconnect(env, self);
}

GW(FTRTEC_1Gateway, changeMode)(JNIEnv *env, jobject self, jobject mode)
{
    change_mode(env, mode);
}
