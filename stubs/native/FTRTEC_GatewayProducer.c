/*
 * Stand-in for the FT-RTEC native gateway library libFTRTEC_GatewayProducer (class
 * FTRTEC_GatewayProducer); the code is in ftrtec_gateway.h.
 */
#include "ftrtec_gateway.h"

GW(FTRTEC_1GatewayProducer, registerProducer)(JNIEnv *env, jobject self, jstring name)
{
    producer_register(env, self, name);
}

GW(FTRTEC_1GatewayProducer, disconnectProducer)(JNIEnv *env, jobject self)
{
    producer_disconnect(env, self);
}

GW(FTRTEC_1GatewayProducer, push)(JNIEnv *env, jobject self, jbyteArray msg)
{
    producer_push(env, self, msg);
}

GW(FTRTEC_1GatewayProducer, changeMode)(JNIEnv *env, jobject self, jobject mode)
{
    change_mode(env, mode);
}
