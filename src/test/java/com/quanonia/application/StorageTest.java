package com.quanonia.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** File queries and the integrity code, assets copied to the working folder, and the unique id. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest
{
	@Test
	public void pathsAndFileDate() throws Exception
	{
		GameActivity game = Host.start(null).get();
		String ext = Environment.getExternalStorageDirectory().getPath();
		assertEquals(ext + "/Android/data/com.quanonia.heroes/", FileSystemUtils.GetAppPath());
		assertEquals(ext, FileSystemUtils.GetExternalStorageDirectory());
		assertEquals(game.getCacheDir() + "/", FileSystemUtils.GetAppCachePath());

		File file = new File(game.getFilesDir(), "dated");
		file.createNewFile();
		file.setLastModified(new GregorianCalendar(2024, 2, 14, 10, 20, 30).getTimeInMillis());
		KrmDate date = FileSystemUtils.GetFileDate(file.getPath());
		// 2024 -> 124, March -> 2, the 14th -> 14.
		assertArrayEquals(new int[] { 124, 2, 14, 10, 20, 30 }, new int[] { date.year, date.month, date.day, date.hour, date.minute, date.second });

		// A root where the data folder can't be made is still the fallback.
		Host.set("com.quanonia.application.FileSystemUtils", "extStorageDirectory", "");
		ShadowEnvironment.setExternalStorageDirectory(file.toPath());
		assertEquals(file.getPath(), FileSystemUtils.GetExternalStorageDirectory());
	}

	/** Writes the entries (name, text, ...) and gives the first one's CRC in hex. */
	private static String zip(File apk, String... entries) throws Exception
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk)))
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
			}
		}
		CRC32 crc = new CRC32();
		crc.update(entries[1].getBytes());
		return Long.toHexString(crc.getValue());
	}

	@Test
	public void apkEntryCrcAndIntegrityCode() throws Exception
	{
		GameActivity game = Host.start(null).get();
		File apk = new File(game.getFilesDir(), "app.apk");
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.sourceDir = apk.getPath();
		assertEquals("NULL_LIB_SO-NULL_CLASSES_DEX", NativeBridge.GetApplicationIntegrityCode());

		String dex = zip(apk, "classes.dex", "dex one");
		assertEquals(dex, FileSystemUtils.GetAPKEntryCRC("classes.dex"));
		assertEquals("NULL_LIB_SO", NativeBridge.GetApplicationIntegrityCode());

		// A missing entry is looked up again, a found one is kept; every ABI is tried.
		String lib = "lib/" + Build.SUPPORTED_ABIS[Build.SUPPORTED_ABIS.length - 1] + "/libbrutalblade.so";
		String so = zip(apk, lib, "so", "classes.dex", "dex two");
		assertEquals(so + "-" + dex, NativeBridge.GetApplicationIntegrityCode());
	}

	/** Android lists a folder's own names; Robolectric lists every file under it. */
	@Implements(AssetManager.class)
	public static class AssetListAsAndroid extends ShadowArscAssetManager14
	{
		@Implementation
		protected static String[] nativeList(long ptr, String path) throws IOException
		{
			String folder = path.isEmpty() ? "" : path + "/";
			return Arrays.stream(ShadowArscAssetManager10.nativeList(ptr, "")).filter(name -> name.startsWith(folder))
					.map(name -> name.substring(folder.length()).split("/")[0]).distinct().toArray(String[]::new);
		}
	}

	@Test
	@Config(shadows = AssetListAsAndroid.class)
	public void assetsAreCopiedToTheWorkingFolder() throws Exception
	{
		GameActivity game = Host.start(null).get();
		Method configAssets = NativeBridge.class.getDeclaredMethod("ConfigAssets");
		configAssets.setAccessible(true);
		Path copy = new File(game.getFilesDir(), "work/version.txt").toPath();
		byte[] asset = game.getAssets().open("version.txt").readAllBytes();

		configAssets.invoke(null);
		assertArrayEquals(asset, Files.readAllBytes(copy));
		// Same size: left as it is; other size: copied again.
		byte[] sameSize = new byte[asset.length];
		Files.write(copy, sameSize);
		configAssets.invoke(null);
		assertArrayEquals(sameSize, Files.readAllBytes(copy));
		Files.write(copy, new byte[] { 1 });
		configAssets.invoke(null);
		assertArrayEquals(asset, Files.readAllBytes(copy));
	}

	private static GameActivity device(GameActivity game, String imei, String androidId)
	{
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		return game;
	}

	@Test
	public void uniqueIdIsKeptForThisDevice() throws Exception
	{
		GameActivity game = device(Host.start(null).get(), "350000000000001", "a1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(UniqueId.SetUniqueId("uid-1"));
		assertEquals("uid-1", UniqueId.GetUniqueId());
		assertTrue(UniqueId.SetUniqueId("uid"));
		assertEquals("uid", UniqueId.GetUniqueId());

		// A matching IMEI is enough; with no id matching, the id is refused.
		device(game, "350000000000001", "a2");
		assertEquals("uid", UniqueId.GetUniqueId());
		device(game, "350000000000002", "a2");
		assertNull(UniqueId.GetUniqueId());
		// Without an IMEI, more than half of the stored ids must match (the wifi MAC, if any, does).
		device(game, null, "a1");
		UniqueId.SetUniqueId("uid");
		assertEquals("uid", UniqueId.GetUniqueId());
		device(game, null, "a2");
		assertNull(UniqueId.GetUniqueId());

		// A file changed behind the checksum is refused; read-only storage takes no id.
		device(game, null, "a1");
		Files.write(new File(Environment.getExternalStorageDirectory(), ".afterpulse/after.bak").toPath(), "x".getBytes(), StandardOpenOption.APPEND);
		assertNull(UniqueId.GetUniqueId());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(UniqueId.SetUniqueId("uid"));
		// With no storage at all, no id is taken.
		Host.set("com.quanonia.application.UniqueId", "uniqueIdStorage", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(UniqueId.SetUniqueId("uid"));
	}
}
