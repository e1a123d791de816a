/*
 * Keeps three listener lists filled by RegisterListener, and reaches other app classes only by
 * name through reflection, so this class holds no compile-time reference to them. Each accessor
 * loads a class with Class.forName, looks up a public static method by name and invokes it with a
 * null receiver. Any failure along the way is swallowed, and a fixed fallback of null, -1, 0 or
 * false is returned. Only GetActivity keeps its result; the other accessors repeat the lookup on
 * every call.
 */
package com.quanonia.application;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class KrmListeners {

	/**
	 * Created by the first RegisterListener call and null until then, so code that walks these
	 * lists must check for null first.
	 */
	public static ArrayList<IKeyListener> mKeyListeners;
	public static ArrayList<ITouchListener> mTouchListeners;
	public static ArrayList<IActivityListener> mActivityListeners;

	/**
	 * Cache for GetActivity. It stays null while the reflected call fails or returns null, so each
	 * later call retries the lookup.
	 */
	private static Activity gActivity = null;

	/**
	 * An object that implements several listener interfaces is added to each matching list, and
	 * registering the same object twice adds it twice. A null argument matches no interface but
	 * still creates the three lists.
	 */
	static public void RegisterListener( Object pListener ) {

		if ( mKeyListeners == null ) {
			mKeyListeners = new ArrayList<IKeyListener>();
		}

		if ( mTouchListeners == null ) {
			mTouchListeners = new ArrayList<ITouchListener>();
		}

		if ( mActivityListeners == null ) {
			mActivityListeners = new ArrayList<IActivityListener>();
		}

		if ( pListener instanceof IKeyListener == true ) {
			mKeyListeners.add((IKeyListener) pListener );
		}

		if ( pListener instanceof ITouchListener == true ) {
			mTouchListeners.add((ITouchListener) pListener );
		}

		if ( pListener instanceof IActivityListener == true ) {
			mActivityListeners.add((IActivityListener) pListener );
		}
	}

	static public Activity GetActivity()
	{
		try{
			if ( gActivity == null )
			{
				Class lClass = Class.forName("com.quanonia.application.GameActivity");
				Method lMethod = lClass.getMethod("GetActivity");
				if (lMethod == null) {
					return null;
				}
				// Passing null as the receiver only works for a static target method; anything
				// else throws and lands in the empty catch.
				gActivity = (Activity)lMethod.invoke(null);
			}
		}catch(Exception e )
		{
		}
		return gActivity;
	}

	static public FrameLayout GetFrameLayout()
	{
		try{
			Class lClass = Class.forName("com.quanonia.application.GameActivity");
			Method lMethod = lClass.getMethod("GetFrameLayout");
			if (lMethod == null) {
				return null;
			}
			return (FrameLayout)lMethod.invoke(null);
		}catch(Exception e )
		{
		}
		return null;
	}

	static public int GetAppName()
	{
		try{
			Class lClass = Class.forName("com.quanonia.application.GameActivity");
			Method lMethod = lClass.getMethod("GetAppName");
			if (lMethod == null) {
				return -1;
			}
			// The cast unboxes the returned Integer. A null or non-Integer result throws inside
			// the try, so the method returns -1.
			return (int)lMethod.invoke(null);
		}catch(Exception e )
		{
		}
		return -1;
	}

	static public boolean IsForeground()
	{
		try{
			Class lClass = Class.forName("com.quanonia.application.GameActivity");
			Method lMethod = lClass.getMethod("IsForeground");
			if (lMethod == null) {
				return false;
			}
			return (boolean)lMethod.invoke(null);
		}catch(Exception e )
		{
		}
		return false;
	}

	static public int GetIcon()
	{
		try{
			Class lClass = Class.forName("com.quanonia.application.GameActivity");
			Method lMethod = lClass.getMethod("GetIcon");
			if (lMethod == null) {
				return 0;
			}
			return (int)lMethod.invoke(null);
		}catch(Exception e )
		{
		}
		return 0;
	}

	static public int GetNotificationIcon()
	{
		try{
			Class lClass = Class.forName("com.quanonia.application.GameActivity");
			Method lMethod = lClass.getMethod("GetNotificationIcon");
			if (lMethod == null) {
				return 0;
			}
			return (int)lMethod.invoke(null);
		}catch(Exception e )
		{
		}
		return 0;
	}

	static public Class<?> GetClass()
	{
		try{
			Class lClass = Class.forName("com.quanonia.application.GameActivity");
			Method lMethod = lClass.getMethod("GetClass");
			if (lMethod == null) {
				return null;
			}
			return (Class<?>)lMethod.invoke(null);
		}catch(Exception e )
		{
		}
		return null;
	}
	static public Class<?> GetOBBDownloaderActivityClass()
	{
		try{
			// Only checks that the class can be loaded and returns it; no method is invoked.
			return Class.forName("com.quanonia.application.obbdownloader.OBBDownloaderActivity");
		}catch(Exception e )
		{
		}
		return null;
	}
	/**
	 * SociaPush File
	 */

	static public NotificationChannel GetNotificationChannel() {
		try {
			// NotificationChannel exists only from API 26, so on older versions this returns null
			// without any reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Class lClass = Class.forName("com.quanonia.application.NativeBridge");
				Method lMethod = lClass.getMethod("CreateNotificationChannel");
				if (lMethod == null) {
					return null;
				}
				return (NotificationChannel) lMethod.invoke(null);
			}
		}catch(Exception e )
		{
		}
		return null;
	}

	static public void ProcessNotificationsIntent( Intent pIntent ) {
		try
		{
			Class lClass = Class.forName("com.quanonia.social.NotificationsUtils");

			Method lMethod = lClass.getMethod("ProcessIntent", Intent.class );
			if ( lMethod == null ) {
				return;
			}

			lMethod.invoke( null, pIntent );
		}catch( Exception e ) {
		}
	}

	static public void SendPushReceiverResult(String pValue){
		try
		{
			Class lClass = Class.forName("com.quanonia.social.pushnotifications.PushNotificationService");

			// The parameter list must match the target exactly, including the primitive boolean,
			// or getMethod throws and nothing is sent.
			Method lMethod = lClass.getMethod("nativePushReceiveResult", String.class, String.class, boolean.class);

			if (lMethod == null) {
				return;
			}

			String lTag = "";
			// Only pValue varies between calls; the tag is always empty and the flag always true.
			lMethod.invoke(null, lTag, pValue, true);
		}catch( Exception e ) {
		}

	}

	/**
	 * LVL File
	 */

	static public void LaunchLVL()
	{
		try{
			Class lClass = Class.forName("com.android.vending.licensing.mLicenseCheckerCallback");
			Method lMethod = lClass.getMethod("LaunchLicenseVerification");
			if (lMethod == null) {
				return;
			}
			lMethod.invoke(null);
		}catch( Exception e )
		{
		}
	}

	/**
	 * OBB File
	 */

	static public boolean ObbDoesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		try{
			Class lClass = Class.forName("com.google.android.vending.expansion.downloader.Helpers");
			Method lMethod = lClass.getMethod("doesFileExist", Context.class, String.class, long.class, boolean.class);
			if (lMethod == null) {
				return false;
			}
			// The long and boolean arguments are boxed for invoke and unboxed again by reflection
			// to match the primitive parameters. The result is false whenever the helper class or
			// method cannot be reached.
			return (boolean)lMethod.invoke(null, context, fileName, fileSize, deleteFileOnMismatch);
		}catch(Exception e )
		{
		}
		return false;
	}


}
