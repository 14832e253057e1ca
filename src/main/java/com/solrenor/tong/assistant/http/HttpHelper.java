/*
 * Hands out one HttpUtils kept in a static field, created on the first call; the null check is
 * repeated inside a lock on the class.
 */
package com.solrenor.tong.assistant.http;

import com.lidroid.xutils.HttpUtils;

/**
 * 使用xutils HttpUtils访问网络，使用同一个实例
 */
public class HttpHelper {
	public static HttpUtils utils = null;

	public static HttpUtils getInstance() {
		if (utils == null) {
			synchronized (HttpHelper.class) {
				if (utils == null) {
					utils = new HttpUtils();
				}
			}
		}
		return utils;
	}
}
