/*
 * Static file helpers: a mounted-storage check, and Java serialization that writes an object to a
 * path and reads it back, logging failures instead of throwing.
 */
package com.solrenor.tong.assistant.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件工具类
 */
public class FileUtils {

	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把对象序列化保存到文件
	 */
	public static void writeObjectToFile(Object obj, String path) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
			out.writeObject(obj);
		} catch (Exception e) {
			// Any failure, a bad path or a non-Serializable object alike, is only logged, and the
			// method returns normally.
			LogUtils.e("保存失败：" + path + " " + e);
		}
	}

	/**
	 * 从文件读出对象，文件不存在或读不出时为null
	 */
	public static Object readObjectFromFile(String path) {
		if (!new File(path).exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			return in.readObject();
		} catch (Exception e) {
			LogUtils.e("读取失败：" + path + " " + e);
			// A read error or an unknown class gives the same null as a missing file.
			return null;
		}
	}
}
