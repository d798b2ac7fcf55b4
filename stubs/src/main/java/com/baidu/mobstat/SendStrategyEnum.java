// Stand-in for the statistics SDK's send strategy (the SDK is a service that is not rebuilt).
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
