/*
 * Groups Alipay-related helpers: checking whether the Alipay app package is installed, reading an
 * APK file's package info, copying an asset to a file path, and holding the Handler tied to Alipay
 * payment, which other code sets and reads.
 */
package com.zennolio.alipay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class XxMobileSecurePayHelper {
	static final String TAG = "XxMobileSecurePayHelper";

	Context mContext = null;

	/* 支付宝支付对应的handler */
	private Handler allpayHandler = null;

	public XxMobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 返回apk文件的包信息
	 * @param context		上下文
	 * @param archiveFilePath	apk文件路径
	 * @return
	 */
	public static PackageInfo getApkInfo(Context context, String archiveFilePath) {
		// Reads the archive at the path without installing it, meta-data included; Android returns
		// null when the file can't be parsed as a package.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_META_DATA);
		return info;
	}

	public Handler getAllpayHandler() {
		return allpayHandler;
	}

	public boolean isMobile_spExist() {
		PackageManager manager = mContext.getPackageManager();
		// Flag 0 asks for basic package info only, enough to compare package names; the match
		// ignores case.
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app"))
				return true;
		}

		return false;
	}

	/**
	 * 把文件从Assets中复制到指定路径。
	 * @param context		上下文
	 * @param fileName		文件名称
	 * @param path			需要写向的路径
	 * @return
	 */
	public boolean retrieveApkFromAssets(Context context, String fileName,
			String path) {
		boolean bRet = false;

		// Both streams are closed on every path, a failed copy too.
		try (InputStream is = context.getAssets().open(fileName)) {

			File file = new File(path);
			// Its result is ignored; the FileOutputStream below creates or truncates the file
			// either way.
			file.createNewFile();

			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				// Copies up to 1024 bytes per pass until read returns -1 at end of stream.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}

			// Reached only when the whole copy finished without an IOException; any failure leaves
			// false.
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	public void setAllpayHandler(Handler handler) {
		allpayHandler = handler;
	}
}
