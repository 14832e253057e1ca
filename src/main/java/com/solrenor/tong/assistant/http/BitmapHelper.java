/*
 * Lazily builds one xUtils BitmapUtils for loading and caching network images and hands that same
 * instance to every caller. When FileUtils reports an SD card, the cache goes in a folder under
 * external storage; otherwise the library's default location is used.
 */
package com.solrenor.tong.assistant.http;

import android.os.Environment;

import com.solrenor.tong.assistant.BaseApplication;
import com.solrenor.tong.assistant.utils.FileUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 使用xutils BitmapUtils缓存网落图片，使用同一个实例
 * 
 */
public class BitmapHelper {
	public static BitmapUtils utils = null;

	public static BitmapUtils getInstance() {
		if (utils == null) {
			// The inner null check stops a thread that waited on the lock from building a second
			// instance after the first thread already did.
			synchronized (BitmapHelper.class) {
				if (utils == null) {
					if (FileUtils.isSDCardExist()) {
						utils = new BitmapUtils(BaseApplication.mApplication, Environment.getExternalStorageDirectory() + "/GolgTong");
					} else {
						utils = new BitmapUtils(BaseApplication.mApplication);
					}
				}
			}
		}

		return utils;
	}
}
