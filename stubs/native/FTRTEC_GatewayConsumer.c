/*
 * Stand-in for the FT-RTEC native gateway library libFTRTEC_GatewayConsumer (class
 * FTRTEC_GatewayConsumer); the code is in ftrtec_gateway.h.
 */
#include "ftrtec_gateway.h"

GW(FTRTEC_1GatewayConsumer, registerConsumer)(JNIEnv *env, jobject self, jobject handler,
    jstring name)
{
    consumer_register(env, self, handler, name);
}

GW(FTRTEC_1GatewayConsumer, disconnectConsumer)(JNIEnv *env, jobject self)
{
    consumer_disconnect(env, self);
}

GW(FTRTEC_1GatewayConsumer, changeMode)(JNIEnv *env, jobject self, jobject mode)
{
    change_mode(env, mode);
}
