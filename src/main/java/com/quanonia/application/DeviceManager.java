package com.quanonia.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

/**
 * Device identifiers read from the device; each is null where the device gives none.
 */
public class DeviceManager
{
	/**
	 * The wifi interface's hardware address as "aa:bb:cc:dd:ee:ff".
	 */
	public static String GetMACNumber()
	{
		try
		{
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			byte[] mac = (wlan != null) ? wlan.getHardwareAddress() : null;
			if (mac == null || mac.length == 0)
				return null;
			StringBuilder text = new StringBuilder();
			for (byte b : mac)
			{
				if (text.length() > 0)
					text.append(':');
				text.append(String.format("%02x", b));
			}
			return text.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 11 is the Android id, 12 the IMEI and 15 the serial number; any other kind gives null.
	 */
	@SuppressLint({"HardwareIds", "MissingPermission"})
	@SuppressWarnings("deprecation")
	public static String GetDeviceInfo(int aKind)
	{
		Context context = NativeBridge.mOwnerActivity;
		String value = null;
		try
		{
			switch (aKind)
			{
			case 11:
				value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				break;
			case 12:
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				value = (telephony != null) ? telephony.getImei() : null;
				break;
			case 15:
				value = Build.getSerial();
				break;
			}
		}
		catch (SecurityException e)
		{
			// The permission that guards the id was not granted.
		}
		if (value == null || value.isEmpty() || Build.UNKNOWN.equals(value))
			return null;
		return value;
	}
}
