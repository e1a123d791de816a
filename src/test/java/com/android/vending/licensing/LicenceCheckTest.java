/*
 * Starts the game with the licence check refusing, then checks the refusal dialog's text and
 * button, that it can't be dismissed, and that its exit button finishes the activity.
 */
package com.android.vending.licensing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.quanonia.application.GameActivity;
import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence check at start; the server refuses, the dialog's exit quits. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest
{
	@Test
	public void refusedLicenceShowsDialogWhoseExitQuits()
	{
		GameActivity game = Host.start(null).get();
		assertEquals("[Error | This copy of the game could not be verified. Please get it from the store. [Exit]]", Host.dialogs().toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		// Checked before the click, so the later finishing is known to come from the exit button.
		assertFalse(game.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(game.isFinishing());
	}
}
