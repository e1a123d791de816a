/*
 * Drives the engine-facing bluetooth, connectivity, clipboard and vibration calls in Robolectric
 * and checks what they return or start. The bluetooth test pairs two devices, one of which can't
 * give a socket, and reads fed bytes through KrmBuffer. The connectivity test broadcasts changes
 * and reads the connection type the engine was last sent. The clipboard test reads and writes the
 * primary clip, and the vibration test turns strings of hex digits into amplitudes and step times.
 */
package com.quanonia.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.telephony.TelephonyManager;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.engine.Engine;

/** Bluetooth, the connection type, the clipboard and vibration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinksTest
{
	/** A new socket for each attempt (Robolectric's devices share one); the device ending in 02 has none. */
	@Implements(BluetoothDevice.class)
	public static class DeviceSockets extends ShadowBluetoothDevice
	{
		/**
		 * Sockets made so far, keyed by device address, so the test can reach the socket the
		 * connection actually uses; cleared at the start of the test.
		 */
		static final Map<String, BluetoothSocket> sockets = new ConcurrentHashMap<>();
		@RealObject
		private BluetoothDevice device;

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException
		{
			// The device whose address ends in 02 throws here, so the connection code has to pass
			// over a failing device.
			if (device.getAddress().endsWith("02"))
				throw new IOException("no serial port service");
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			sockets.put(device.getAddress(), socket);
			return socket;
		}
	}

	@Test
	@Config(shadows = DeviceSockets.class)
	public void firstOfTwoPairedDevicesConnectsAndItsBytesAreRead() throws Exception
	{
		GameActivity game = Host.start(null).get();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Errors thrown on any thread, including background connecting threads, are collected here
		// so the test can check that none occurred; the previous handler is put back later.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A disabled adapter makes the call ask for enabling, which is checked later through the
		// started activity's action.
		shadowOf(adapter).setEnabled(false);
		DeviceSockets.sockets.clear();
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		BluetoothDevice refusing = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
		// Insertion order is kept, so the working device is first and is the one expected to
		// connect.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(device, refusing)));

		// The UI thread already has a Looper; the setup still runs there.
		assertEquals(1, BluetoothManager.initBluetoothConnection());
		// Connecting finishes later, so the loopers run until the link reports ready.
		Host.idleUntil(() -> BluetoothManager.bluetoothConnectionReady() == 1);
		assertEquals(1, BluetoothManager.bluetoothConnectionReady());
		BluetoothSocket first = DeviceSockets.sockets.get(device.getAddress());

		// A second start closes the first connection and connects again.
		Thread engine = new Thread(BluetoothManager::initBluetoothConnection);
		engine.start();
		engine.join();
		assertFalse(first.isConnected());
		Host.idleUntil(() -> BluetoothManager.bluetoothConnectionReady() == 1);
		assertEquals(1, BluetoothManager.bluetoothConnectionReady());
		// A disabled adapter is asked to enable, and the paired devices are tried at once.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		// The device without a socket is passed over without a crash.
		assertTrue(crashes.isEmpty());
		Thread.setDefaultUncaughtExceptionHandler(handler);

		// Bytes written to the feeder become readable from the socket's input stream.
		OutputStream feed = shadowOf(DeviceSockets.sockets.get(device.getAddress())).getInputStreamFeeder();
		feed.write(new byte[] { 1, 2, 3 });
		// With 1, 2, 3 waiting, a request for 2 takes 1 and 2, the next request takes the
		// remaining 3, and a third finds nothing.
		KrmBuffer data = BluetoothManager.getBluetoothData(2);
		assertEquals(2, data.used);
		assertEquals(2, data.buffer[1]);
		data = BluetoothManager.getBluetoothData(10);
		assertEquals(1, data.used);
		assertEquals(3, data.buffer[0]);
		assertEquals(0, BluetoothManager.getBluetoothData(10).used);

		// More than 64 bytes waiting are thrown away; a request past the buffer doubles it.
		feed.write(new byte[65]);
		data = BluetoothManager.getBluetoothData(300);
		assertEquals(0, data.used);
		assertEquals(600, data.bytes);
		// One byte fed after the discard is read normally into the enlarged buffer.
		feed.write(9);
		data = BluetoothManager.getBluetoothData(300);
		assertEquals(1, data.used);
		assertEquals(9, data.buffer[0]);
	}

	/**
	 * Sets the active network (or none), clears the engine's record, broadcasts a connectivity
	 * change and runs the loopers. Returns the arguments of the last nativeSendConnectionType
	 * call, or null if it wasn't called.
	 */
	private static Object[] change(GameActivity game, int type, int subtype, boolean connected, boolean none)
	{
		NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, subtype, true, connected);
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(none ? null : info);
		Engine.clear();
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		return Engine.last("nativeSendConnectionType");
	}

	@Test
	public void connectivityChangeSendsTheConnectionType()
	{
		GameActivity game = Host.start(null).get();
		// Expected types: connected wifi gives 1, LTE 16, NR 0, a wifi that isn't connected 0, and
		// no active network sends nothing.
		assertArrayEquals(new Object[] { 1 }, change(game, ConnectivityManager.TYPE_WIFI, 0, true, false));
		assertEquals(16, change(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, false)[0]);
		assertEquals(0, change(game, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true, false)[0]);
		assertEquals(0, change(game, ConnectivityManager.TYPE_WIFI, 0, false, false)[0]);
		assertNull(change(game, ConnectivityManager.TYPE_WIFI, 0, true, true));
	}

	@Test
	public void clipboardIsReadAndCopiedWithAShareSheet()
	{
		GameActivity game = Host.start(null).get();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		// An empty clipboard and a clip holding a uri rather than text both read as the empty
		// string.
		assertEquals("", NativeBridge.ReadFromClipboard());
		clipboard.setPrimaryClip(ClipData.newPlainText("l", "pasted"));
		assertEquals("pasted", NativeBridge.ReadFromClipboard());
		clipboard.setPrimaryClip(ClipData.newRawUri("l", Uri.parse("content://x/1")));
		assertEquals("", NativeBridge.ReadFromClipboard());

		assertTrue(NativeBridge.SetCopyToClipboard("share me"));
		assertEquals("share me", NativeBridge.ReadFromClipboard());
		// The share sheet and toast appear only after the loopers run; the clipboard text is there
		// at once.
		Host.idle();
		Intent sent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("share me", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
	}

	/** The amplitudes (0-255) of the last waveform played. */
	private static class Played extends ShadowVibrator
	{
		/**
		 * Reads the first count recorded segments as steps and scales each 0 to 1 amplitude to 0
		 * to 255 with rounding, so 0.5 becomes 128.
		 */
		static int[] amplitudes(int count)
		{
			int[] result = new int[count];
			for (int i = 0; i < count; i++)
				result[i] = Math.round(((StepSegment) vibrationEffectSegments.get(i)).getAmplitude() * 255);
			return result;
		}
	}

	@Test
	public void hexDigitsBecomeAWaveform()
	{
		GameActivity game = Host.start(null).get();
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		vibrator.setHasAmplitudeControl(true);
		assertTrue(NativeBridge.HasAmplitudeVibration());
		// Three digits at 20 ms each give 60 ms; 0, 7 and F come out as 16, 128 and 255, followed
		// by a silent step of 0 ms.
		assertEquals(60, NativeBridge.PlayVibration("07F", 20, 1f));
		assertArrayEquals(new int[] { 16, 128, 255, 0 }, Played.amplitudes(4));
		assertArrayEquals(new long[] { 20, 20, 20, 0 }, Arrays.copyOf(vibrator.getPattern(), 4));

		// Lower case is read, a non-hex digit is silent, the modifier scales, old steps are cleared.
		assertEquals(20, NativeBridge.PlayVibration("fZ", 10, 0.5f));
		// f at half strength gives 128, Z gives 0 and the trailing step is silent again; 2 × 10 ms
		// gives 20.
		assertArrayEquals(new int[] { 128, 0, 0 }, Played.amplitudes(3));
		// 130 digits at 1 ms each give 130 ms.
		assertEquals(130, NativeBridge.PlayVibration("1".repeat(130), 1, 1f));

		vibrator.setHasAmplitudeControl(false);
		assertFalse(NativeBridge.HasAmplitudeVibration());
		// Without amplitude control nothing plays and the call returns 0.
		assertEquals(0, NativeBridge.PlayVibration("07F", 20, 1f));
	}
}
