/*
 * Shows text-entry dialogs without blocking the caller and lets it poll each dialog's outcome by
 * an integer handle. NewTextQuery records a TextQuery with status 1, posts the dialog build to the
 * UI thread and returns the handle at once. The dialog's callbacks later store the entered text,
 * set status 2 and refresh the timestamp, which GetQueryText, IsQueryActive and GetQueryTimeStamp
 * read back. The static entry points go through the manager held by NativeBridge.mOwnerActivity,
 * while the query list itself is static. Input filters limit which characters and how many may be
 * typed.
 */
package com.quanonia.application;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanonia.karisma.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("deprecation")
public class TextQueryManager
{
	
	/**
	 * Pre-incremented before use, so the first handle issued is 2. Handle 0 is never issued and
	 * marks the blank record that getTextQuery returns for unknown handles.
	 */
	static private int sHackTextQuery  = 1;
	
	/**
	 * status is 0 on a blank record for an unknown handle, 1 from creation until the dialog
	 * reports back, and 2 after a submit or cancel.
	 */
	private class TextQuery
	{
        public String value;
        public int handle = 0;
        private EditText textbox = null;
        private int status = 0;
        private long timestamp = 0;
		
	}
	private static ArrayList<TextQuery> mTextQueries;
	
	public TextQueryManager()
	{
		// Replaces the static list, so constructing a second manager drops every query issued
		// before it.
		mTextQueries = new ArrayList<TextQuery>();
		mTextQueries.clear();
	}

	static public String GetQueryText(int handle)
	{
		return NativeBridge.mOwnerActivity.mTextQueryManager.getTextQuery(handle).value;
	}
	
	static public int GetQueryTimeStamp(int handle)
	{
	    // Narrowing to int keeps only the low 32 bits of the millisecond time, so the value suits
	    // spotting a change rather than reading a date.
	    return (int)NativeBridge.mOwnerActivity.mTextQueryManager.getTextQuery(handle).timestamp;
	}
	
	static public int IsQueryActive(int handle)
	{
	    return NativeBridge.mOwnerActivity.mTextQueryManager.getTextQuery(handle).status;
	}

	static public int NewTextQuery(String title,String message,String initialValue, int type, int maxchars, String allowinput)
	{
		return NativeBridge.mOwnerActivity.mTextQueryManager.newTextQueryDialog(title, message, initialValue,type, maxchars, allowinput);
	}
	
	/**
	 * Linear search by handle. Nothing in this class removes entries, so the list grows by one per
	 * dialog. An unknown handle yields a fresh record (handle 0, status 0, null value) instead of
	 * null, so the static getters do not fail on a bad handle.
	 */
	private TextQuery getTextQuery(int handle)
	{
	    TextQuery result;

        for (int i = 0; i < mTextQueries.size(); i++)
	    {
	        result = mTextQueries.get(i);
	        if (result.handle == handle)
	        {
	            return result;
	        }
	    }
	    
	    
	    return new TextQuery();
	}

	abstract class CustomFilterBase implements InputFilter
	{
		/**
		 * Follows the InputFilter contract: returning null keeps the inserted text as is, and any
		 * other return replaces it. Editable sources are edited in place and returned, while other
		 * sources are rebuilt from their valid characters. For example, inserting "a-b" under a
		 * letters-only rule yields "ab".
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{	
			boolean change = false;

			if ( source instanceof SpannableStringBuilder )
			{
				SpannableStringBuilder sourceAsSpannableBuilder = (SpannableStringBuilder)source;
				// Walks backwards so that deleting a character does not shift the indices of
				// characters not yet checked.
				for ( int i=(end - 1);i>=start;i--)
				{
						char currentChar = source.charAt(i);

						if (!isValidChar(currentChar))
						{
								sourceAsSpannableBuilder.delete(i, i+1);
								change = true;
						}
				} 
				if ( change )
				{
					return source;
				}
				return null;
			}else  {
				StringBuilder filtered = new StringBuilder();

				for (int i = start; i < end; i++)
				{
					char currentChar = source.charAt(i);

					if (isValidChar(currentChar))
					{
						filtered.append(currentChar);
					}
					else
					{
						change = true;
					}
				}

				if ( change )
				{
					return filtered.toString();
				}
				return null;
			}
		}
		
		protected abstract boolean isValidChar(char c);
	}
	
	public class EmailCharsFilter extends CustomFilterBase implements InputFilter 
	{
		@Override protected boolean isValidChar(char c)
		{
			return Character.isLetterOrDigit(c);
		}
	}
	
	private class CustomFilter extends CustomFilterBase implements InputFilter 
	{
		private String mValidChars;

		@Override protected boolean isValidChar(char c)
		{
			String input = new String(new char[] { c });
			// A character passes only if it occurs in mValidChars; with "0123456789", typing "4a"
			// keeps "4".
			return this.mValidChars.contains(input);
		}

		private CustomFilter(String validChars)
		{
			super();

			this.mValidChars = validChars;
		}
	}
	
	/**
	 * Does not strip single characters. If any inserted character is a surrogate half or an
	 * OTHER_SYMBOL, the whole insertion becomes an empty string, so pasting "hi" followed by an
	 * emoji inserts nothing.
	 */
	private class EmojiExcludeFilter implements InputFilter {

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }
	
	private int newTextQueryDialog(String title, final String message, String initialValue, final int type, final int maxchars, final String allowinput) 
	{
	    final String newString;
	    
	    int index = 0;

		StringBuilder strBuilder = new StringBuilder();
		// Copies initialValue into a new string one character at a time; a null initialValue
		// throws here before any record is added.
		while ( index < initialValue.length())
		{
			strBuilder.append(initialValue.charAt(index));
			index++;
		}

		newString = strBuilder.toString();

		final TextQuery textQuery =  new TextQuery();
		textQuery.handle = ++sHackTextQuery;
		textQuery.value = newString;
		textQuery.status = 1;
		textQuery.timestamp = Calendar.getInstance().getTimeInMillis();
		// The record joins the list before the UI work is posted, so a poll right after this call
		// already sees status 1.
		mTextQueries.add(textQuery);
		
		final GameActivity me = NativeBridge.mOwnerActivity;
		final CountDownLatch sync = new CountDownLatch(1);
		final int handle = textQuery.handle;
		final String dialogTitle = title;
		me.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				
				TextQuery textQuery = getTextQuery(handle);
				
				textQuery.textbox = new EditText(me);
				final EditText editText = textQuery.textbox;
				editText.setInputType(InputType.TYPE_CLASS_TEXT);

				String okText = NativeBridge.nativeTranslate("OK");

				// If translation returns "OK" unchanged, the localized string resource is used
				// instead.
				if ( okText.compareTo("OK") == 0)
				{
					okText = me.getResources().getString(R.string.ok);
				}

				AlertDialog lDialog;
				// Type 4 builds a dialog with no buttons: text is sent through the keyboard action
				// key, the background is transparent and undimmed, and the window gets a vertical
				// margin of half the screen.
				if(type == 4){

					lDialog = new AlertDialog.Builder(me).setTitle(dialogTitle)
							.setMessage(message)
							.setOnCancelListener(new OnCancelListener() 
							{
								@Override public void onCancel(DialogInterface dialog)
								{
									TextQuery textQuery = getTextQuery(handle);
									textQuery.status = 2;
									textQuery.timestamp = Calendar.getInstance().getTimeInMillis();
								}
							})
							.create();

					Window window = lDialog.getWindow();
					if (window != null) {
						window.getAttributes().verticalMargin = 0.5F;
						window.getAttributes().horizontalMargin = 0.0F;
					}

					lDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					lDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					editText.setBackgroundColor(Color.WHITE);
					editText.setTextColor(Color.BLACK);
					editText.setImeActionLabel("Send", KeyEvent.KEYCODE_ENTER);

					lDialog.setView(editText,32,16,32,0);
					editText.setText(newString);
					editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

					// Asks for the soft keyboard 200 ms later, by which time show() has run on
					// this thread. Without an InputMethodManager it falls back to a synthetic down
					// and up touch at the box's top-left corner.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) NativeBridge.mOwnerActivity.getSystemService(
									Context.INPUT_METHOD_SERVICE);
							if(imm != null)
								imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
							else { // simulate a tap on the text box
								editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
										SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
								editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
										SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
							}
						}
					}, 200);

					editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
								// Key events other than ACTION_DOWN are ignored, so one Enter
								// press is handled once rather than on both down and up.
								if ((event != null && (event.getAction() != KeyEvent.ACTION_DOWN)))
									return false;
								else if ( (actionId == EditorInfo.IME_ACTION_DONE) || event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

									InputMethodManager imm = (InputMethodManager) NativeBridge.mOwnerActivity.getSystemService(
											Context.INPUT_METHOD_SERVICE);
									if (imm != null)
										imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

									// After storing, the box is cleared and the dialog stays open.
									// Later submissions overwrite value and timestamp while status
									// stays 2.
									TextQuery textQuery = getTextQuery(handle);
									textQuery.value = editText.getText().toString();
									textQuery.status = 2;
									textQuery.timestamp = Calendar.getInstance().getTimeInMillis();

									editText.setText("");
									return true;
								}
								return false;
							}
						});
					// With maxchars of 0 or less no filter is installed at all, so allowinput is
					// ignored and emoji are accepted. Filters run in array order, so disallowed
					// characters are removed before the length cap counts what remains.
					if (maxchars > 0) {
						InputFilter.LengthFilter lengthFilter =
								new InputFilter.LengthFilter(maxchars);
						EmojiExcludeFilter emojiExcludeFilter = new EmojiExcludeFilter();
						if (!allowinput.isEmpty()) {
							editText.setFilters(new InputFilter[]{new CustomFilter(allowinput),emojiExcludeFilter, lengthFilter});
						} else {
							editText.setFilters(new InputFilter[]{emojiExcludeFilter,lengthFilter});
						}
					}
				}
				else {
					lDialog = new AlertDialog.Builder(me).setTitle(dialogTitle)
							.setMessage(message).setPositiveButton(okText, new	DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							TextQuery textQuery = getTextQuery(handle);
							textQuery.value = editText.getText().toString();
							textQuery.status = 2;
							textQuery.timestamp = Calendar.getInstance().getTimeInMillis();
							sync.countDown();
						}
					})
							.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling sets status 2 but leaves value holding the
									// initial text.
									TextQuery textQuery = getTextQuery(handle);
									textQuery.status = 2;
									textQuery.timestamp = Calendar.getInstance().getTimeInMillis();
									sync.countDown();
								}
							})
							.create();


					lDialog.setView(editText, 32, 16, 32, 16);

					editText.setText(newString);
					// Same filter setup as the type-4 branch.
					if (maxchars > 0) {
						InputFilter.LengthFilter lengthFilter =
								new InputFilter.LengthFilter(maxchars);
						EmojiExcludeFilter emojiExcludeFilter = new EmojiExcludeFilter();
						if (!allowinput.isEmpty()) {
							editText.setFilters(new InputFilter[]{new CustomFilter(allowinput),emojiExcludeFilter, lengthFilter});
						} else {
							editText.setFilters(new InputFilter[]{emojiExcludeFilter,lengthFilter});
						}
					}
					// Types 1, 2 and 3 pick number, email and password input; any other type keeps
					// the plain text class set when the box was created.
					if (type == 3) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

					} else if (type == 1) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);

					} else if (type == 2) {
						editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}
				}
				editText.setSelection(newString.length());
				lDialog.show();
			}
		});
		// Returned before the posted runnable has run, so the dialog may not be visible yet when
		// the caller receives the handle.
		return textQuery.handle;
	}


}
