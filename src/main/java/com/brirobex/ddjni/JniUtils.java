package com.brirobex.ddjni;

import android.content.Context;

/**
 * Jni接口 基础调用类
 */

public class JniUtils {
	private static JniUtils instance = null;

	/**
	 * 获取JniUtils的实例
	 * @param context
	 * @return JniUtils实例
	 */
	public static JniUtils getInstance(Context context){
		// The instance is created once and keeps the first context it was given. Later calls
		// ignore their argument, and the lazy check here is not synchronized.
		if(instance==null){
			instance = new JniUtils(context);
		}
		return instance;
	}

	/**
	 * JniUtils 构造函数, 加载本地库并初始化
	 * @param context
	 */
	private JniUtils(Context context) {
		// The library must be loaded before native_init, because calling a native method before
		// its library is loaded throws UnsatisfiedLinkError.
		System.loadLibrary("JNIDxDdWork");
		native_init(context);
	}

	public static native void native_init(Context context);

	/** md5加密 */
	public static native String getJniMd5String(String originStr);

	/** md5加密 */
	public static native String getJniMd5String2(String originStr, int length);

	/** 获取AES KEY*/
	public static native String getJniAesKey(String originStr);

	/** 获取AES IV*/
	public static native String getJniAesIV(String originStr);

}
