/*
 * Checks how GameActivity starts depending on whether the main expansion file exists in the
 * downloader's save folder, and how FileSystemUtils serves resources from that file or from APK
 * assets. obb() builds the expected file path and creates the folder, so a test can create the
 * file before or after start. Without the file, the game starts the downloader for result with
 * code 5555, and it reports data only after a later result finds the file. read() follows a
 * RawResource's descriptor, offset and length back to its bytes.
 */
package com.quanonia.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.engine.Engine;

/** The expansion file at start (else the downloader), and resources from it or the APK. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest
{
	private static File obb()
	{
		// mkdirs first, so that createNewFile and FileOutputStream do not fail on a missing
		// folder.
		File dir = new File(Helpers.getSaveFilePath(RuntimeEnvironment.getApplication()));
		dir.mkdirs();
		return new File(dir, "main.20701001.com.quanonia.heroes.obb");
	}

	@Test
	public void presentFileMeansDataReadyAndNoDownloader() throws Exception
	{
		// An empty file passes the start check, so only the file's presence is tested here.
		obb().createNewFile();
		GameActivity game = Host.start(null).get();
		assertNotNull(Engine.last("nativeDataOk"));
		// No activity was started, so the downloader was not launched.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void missingFileOpensDownloaderWhoseExitClosesTheGame()
	{
		GameActivity game = Host.start(null).get();
		assertNull(Engine.last("nativeDataOk"));
		Activity downloader = Host.startNext(game);
		assertEquals("Download failed because you may not have purchased this app", ((TextView) downloader.findViewById(com.quanonia.obb_downloader.R.id.statusText)).getText().toString());
		assertEquals(2, Host.dialogs().size()); // the game's licence dialog, then the downloader's
		// The latest dialog is the downloader's; its positive button ends the downloader and the
		// game together.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(downloader.isFinishing());
		assertTrue(game.isFinishing());
	}

	@Test
	public void downloaderResultMakesTheGameCheckAgain() throws Exception
	{
		GameActivity game = Host.start(null).get();
		// The downloader is started for result with request code 5555, and the onActivityResult
		// calls below must match that code.
		assertEquals(5555, shadowOf(game).getNextStartedActivityForResult().requestCode);
		game.onActivityResult(5555, Activity.RESULT_OK, null); // still missing: the downloader again
		assertNull(Engine.last("nativeDataOk"));
		obb().createNewFile();
		// Launches the pending downloader; with the file now present, it finishes with RESULT_OK.
		Activity downloader = Host.startNext(game);
		assertEquals(Activity.RESULT_OK, shadowOf(downloader).getResultCode());
		// Only this second result, with the file present, passes the data check.
		game.onActivityResult(5555, Activity.RESULT_OK, null);
		assertNotNull(Engine.last("nativeDataOk"));
	}

	private static String read(RawResource resource) throws Exception
	{
		// Status 0 means the resource was found; the cases below show 1 when nothing is served.
		assertEquals(0, resource.status);
		byte[] bytes = new byte[(int) resource.len];
		try (FileInputStream in = new FileInputStream(resource.jfd))
		{
			// The descriptor can cover a whole archive, so reading starts at offset and takes
			// exactly len bytes.
			in.getChannel().position(resource.offset);
			new DataInputStream(in).readFully(bytes);
		}
		// trim drops surrounding whitespace, such as a trailing newline in the asset text.
		return new String(bytes).trim();
	}

	@Test
	public void resourceComesFromTheExpansionFileOrTheApk() throws Exception
	{
		Host.start(null);
		// No expansion file: the APK's asset whose name starts with the last segment, any case.
		assertEquals("2.7.1", read(FileSystemUtils.OpenResource("data/VERSION")));

		byte[] hero = "hero data".getBytes();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb())))
		{
			// Written with the default compression method; this entry exists to show that
			// compressed entries get status 1.
			zip.putNextEntry(new ZipEntry("packed.txt")); // deflated: not served
			zip.write(hero);
			ZipEntry stored = new ZipEntry("hero.bin");
			// STORED entries need their size and CRC set before putNextEntry, or ZipOutputStream
			// throws.
			stored.setMethod(ZipEntry.STORED);
			stored.setSize(hero.length);
			CRC32 crc = new CRC32();
			crc.update(hero);
			stored.setCrc(crc.getValue());
			// The extra field lengthens the local header, so a correct offset must skip it as well
			// as the name.
			stored.setExtra(new byte[] { 0x11, 0x11, 3, 0, 1, 2, 3 });
			zip.putNextEntry(stored);
			zip.write(hero);
			zip.setComment("expansion");
		}
		// Looked up by the last path segment: data/hero.bin finds the archive entry hero.bin.
		assertEquals("hero data", read(FileSystemUtils.OpenResource("data/hero.bin")));
		assertEquals(1, FileSystemUtils.OpenResource("packed.txt").status);
		assertEquals(1, FileSystemUtils.OpenResource("missing.dat").status);
		// True for an archive entry and for an APK asset alike, false when neither has the name.
		assertTrue(FileSystemUtils.isResourceInsideApk("hero.bin"));
		assertTrue(FileSystemUtils.isResourceInsideApk("version.txt"));
		assertFalse(FileSystemUtils.isResourceInsideApk("missing.dat"));
	}
}
