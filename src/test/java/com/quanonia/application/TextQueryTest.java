/*
 * Tests the text entry dialog that TextQueryManager.NewTextQuery opens, with the query state read
 * back through its handle. The ask helper calls NewTextQuery from a second thread and idles the
 * main looper until that thread ends, so the dialog is built on the main thread meanwhile.
 * IsQueryActive gives 1 while the dialog is open, 2 after OK, cancel or Done, and 0 for an unknown
 * handle. The later tests cover input types 1 to 4 and the length and character filters.
 */
package com.quanonia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quanonia.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The text entry dialog the engine opens from its own thread. */
@RunWith(RobolectricTestRunner.class)
public class TextQueryTest
{
	/**
	 * Written by the engine thread; it is read only after isAlive turns false, and a thread's end
	 * happens-before that is seen.
	 */
	private int handle;

	/** NewTextQuery from the engine's thread while the main looper runs; the dialog's text box. */
	private EditText ask(String value, int type, int maxchars, String allowed)
	{
		Thread engine = new Thread(() -> handle = TextQueryManager.NewTextQuery("Name", "Who?", value, type, maxchars, allowed));
		engine.start();
		Host.idleUntil(() -> !engine.isAlive());
		// The text box is the first child of the dialog's custom view.
		return (EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
	}

	@Test
	public void typedTextComesBackOnOk() throws Exception
	{
		Host.start(null);
		EditText box = ask("Ash", 0, 0, "");
		assertTrue(Host.dialogs().contains("Name | Who? [OK]"));
		assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType());
		assertEquals(1, TextQueryManager.IsQueryActive(handle));
		assertEquals("Ash", TextQueryManager.GetQueryText(handle));
		box.setText("Bob 😀"); // no filters without a length
		Thread.sleep(5);
		long before = Calendar.getInstance().getTimeInMillis();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		long after = Calendar.getInstance().getTimeInMillis();
		assertEquals(2, TextQueryManager.IsQueryActive(handle));
		assertEquals("Bob 😀", TextQueryManager.GetQueryText(handle));
		int stamp = TextQueryManager.GetQueryTimeStamp(handle);
		// Millisecond times are cut to int, so the order is checked through differences, which
		// stay right across an int wrap while the span is under 2^31 ms.
		assertTrue(stamp - (int) before >= 0 && (int) after - stamp >= 0);
	}

	@Test
	public void cancelEndsTheQueryKeepingItsValueAndTypesSetTheKeyboard()
	{
		Host.start(null);
		ask("Ash", 0, 0, "").setText("Bob");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		assertEquals(2, TextQueryManager.IsQueryActive(handle));
		assertEquals("Ash", TextQueryManager.GetQueryText(handle));
		// An unknown handle gives 0 and a null text.
		assertEquals(0, TextQueryManager.IsQueryActive(-5));
		assertNull(TextQueryManager.GetQueryText(-5));

		// Types 1, 2 and 3 give number, email and password input; type 0 gives plain text.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ask("", 1, 0, "").getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, ask("", 2, 0, "").getInputType());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, ask("", 3, 0, "").getInputType());
	}

	@Test
	public void filtersKeepAllowedCharactersUpToTheLengthAndRefuseEmoji()
	{
		Host.start(null);
		EditText box = ask("", 0, 5, "abc");
		// Only a, b and c pass, then the length cap of 5 applies: "abxcab ca" becomes "abcabca"
		// and then "abcab".
		box.setText("abxcab ca");
		assertEquals("abcab", box.getText().toString());
		box.setText("a");
		box.getText().append(new SpannableStringBuilder("bxc")); // filtered in place
		assertEquals("abc", box.getText().toString());

		box = ask("", 0, 4, "");
		// With a length cap set, text holding an emoji or © is emptied rather than trimmed, while
		// plain text is only cut to 4 characters.
		box.setText("hi😀");
		assertEquals("", box.getText().toString());
		box.setText("hi ©");
		assertEquals("", box.getText().toString());
		box.setText("hi you");
		assertEquals("hi y", box.getText().toString());
	}

	@Test
	public void chatEntryEndsOnTheDoneAction()
	{
		Host.start(null);
		// Type 4 builds a dialog with no OK button; the cap of 3 cuts "hello" to "hel", and Done
		// ends the query and clears the box.
		EditText box = ask("", 4, 3, "");
		assertTrue(Host.dialogs().contains("Name | Who?"));
		box.setText("hello");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(2, TextQueryManager.IsQueryActive(handle));
		assertEquals("hel", TextQueryManager.GetQueryText(handle));
		assertEquals("", box.getText().toString());
	}
}
