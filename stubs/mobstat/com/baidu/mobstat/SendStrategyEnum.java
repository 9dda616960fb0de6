package com.baidu.mobstat;

/**
 * Stand-in for the analytics SDK's send strategy: the one constant BaseActivity uses.
 */
public enum SendStrategyEnum {
	APP_START
}
