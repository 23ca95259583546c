/*
 * Static JNI bridge through which the game view drives the native engine: surface setup,
 * rendering, pointer input, paths, edit-box text and game events. The view in this package calls
 * nativeInit, nativeRender and the pointer and event methods only from its GL thread, either
 * through queueEvent or from Renderer callbacks.
 */
package org.cs.lib;

public class CrazySpriteLib {

	static {
		// The native library loads the first time this class is used. If it can't be loaded, class
		// initialization fails and no native method can be reached.
		System.loadLibrary("iosgame");
	}
	
	public static native boolean nativeInit(int w, int h);
	public static native void nativeResize(int w, int h);
	public static native void nativeRender();
	public static native void nativeDone();
	/**
	 * i is the pointer id and x, y are the pointer position in view pixels, rounded to int by the
	 * caller.
	 */
	public static native void nativePointerPressed(int i, int x, int y);
	public static native void nativePointerReleased(int i, int x, int y);
	public static native void nativePointerDragged(int i, int x, int y);
	public static native void nativeSetPaths(String path);
	public static native void nativeSetDefaultAssetPath(String asset_path, String default_path);
	public static native void nativeSetDefaultPath(String path);
	public static native void nativeSetUserPath(String path);
	public static native void nativeOnBackKeyDown();
	public static native boolean nativeCheckSafeFinish();
	public static native void  nativeReload();
	public static native void nativeSetEditboxText(byte[] text);
	public static native void nativeGuiControlCancelFocus();
	public static native void nativeSendAPKVersion(int platformId,String versionName,int versionCode,int platformParam1,int platformParam2);
	public static native void nativeSendGameEvent(String key,String value);
	public static native void nativeSendResult(String result);
	public static native void nativeDumpConfig();
	public static native void nativeSetPushSwitchInfo(String[] keys,String info);
	public static native void nativeNotifyRepairComplete();
	public static native String nativeGetMessage();
	
	public static native void nativeSetUnzipPackProgress(int index,float res);
	public static native int nativeGetPackFileAmount(int index);
	public static native void nativeSetRepairMode();
}
