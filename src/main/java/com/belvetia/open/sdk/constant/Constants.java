package com.belvetia.open.sdk.constant;

/**
 * 通用常数
 */
public interface Constants {

	/*
	 * 单位常数
	 */

	/** 字节 */
	int IO_BYTE = 1;

	/** Kb */
	int IO_KILOBYTE = 1024;

	/** Mb */
	int IO_MEGABYTE = 1024 * 1024;

	/** 1024 */
	int NUM_KILO = 1024;

	/*
	 * 时间常数
	 */

	/** 永远 */
	long TIME_FOREVER = -1;

	/** 无 */
	long TIME_NO = 0;

	/** 无效 */
	long TIME_INVALID = -2;

	/** 一秒钟 */
	long TIME_SECOND = 1000;

	/** 一分钟 */
	long TIME_MINUTE = TIME_SECOND * 60;

	/** 一小时 */
	long TIME_HOUR = TIME_MINUTE * 60;

	/** 一天 */
	long TIME_DAY = TIME_HOUR * 24;

	/** 一个月 */
	long TIME_MONTH = TIME_DAY * 30;

	/** 一年 */
	long TIME_YEAR = TIME_DAY * 30 * 12;
}
