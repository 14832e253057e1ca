/*
 * Stand-in for xUtils 2's BitmapUtils, which no registry serves: loads an image from its address
 * on a background thread, keeps it in a disk cache, and shows it in an ImageView or as the
 * background of any other view.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final File mCacheDir;

	public BitmapUtils(Context context) {
		this(context, new File(context.getCacheDir(), "xBitmapCache").getPath());
	}

	public BitmapUtils(Context context, String diskCachePath) {
		mCacheDir = new File(diskCachePath);
	}

	public void display(final View view, final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		EXECUTOR.execute(() -> {
			try {
				// Each call decodes the cached file again at full size, because this stub has no
				// memory cache and no resizing, unlike xUtils.
				File file = new File(mCacheDir, Integer.toHexString(url.hashCode()));
				if (!file.exists()) {
					mCacheDir.mkdirs();
					try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					}
				}
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				mHandler.post(() -> {
					if (view instanceof ImageView) {
						((ImageView) view).setImageBitmap(bitmap);
					} else {
						view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
					}
				});
			} catch (Exception e) {
				LogUtils.d("display failed: " + url + " " + e);
			}
		});
	}
}
