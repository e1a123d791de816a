/*
 * Shows web content in popup windows for native code and reports what happens in them back to
 * native code. Each popup is a WebViewData entry in mWebviewList, found by an integer ID.
 * WebManagerCreate makes an entry without any view. Loading a URL or HTML then goes through
 * launchWeb, which builds the WebView and PopupWindow on the UI thread. As the WebViewClient of
 * every such view, the class forwards navigations, loaded pages and the back key to
 * NativeBridge.nativeURLCallback. Each callback hands over the entry's pending sync value once and
 * then resets it to 0. The native reply decides whether a navigation loads or the popup closes.
 * Touches and back presses go to the newest entry first.
 */
package com.quanonia.application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.Vector;

public class WebManager extends WebViewClient implements IKeyListener, ITouchListener
{
	/**
	 * Compared with the reply of nativeURLCallback. LOAD is 1 and CLOSE is 2; SKIP has no
	 * initializer, so it is 0. Any reply other than 1 or 2 leaves the navigation blocked.
	 */
	private static class NavigationResponse
	{
		public static int SKIP;					// Do not load the URL
		private static int LOAD		= 1;		// Load the URL
		private static int CLOSE	= 2;		// Close the webmanager
	}

	
	private GameActivity mActivity = null;
	/**
	 * Kept in creation order; the end of the list counts as the topmost popup for touches and the
	 * back key.
	 */
	private Vector<WebViewData> mWebviewList = null;	
	
	/**
	 * Goes up by one for each created entry and each external browser launch, starting at 1000,
	 * and is never lowered, so IDs are not reused.
	 */
	private int mNextWebViewDataID = 1000;
	
	public WebManager(GameActivity aActivity)
	{
		mActivity = aActivity;
		KrmListeners.RegisterListener(this);
		mWebviewList = new Vector<WebViewData>();
	}

	public static void CloseWebManager(final int aID)
	{
		// Dismissing the popup is posted to the UI thread, so native code may call this from any
		// thread.
		NativeBridge.mOwnerActivity.runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() 
			{
		    	NativeBridge.mOwnerActivity.webManager.ForceCloseWebView(aID);
		     }
		});
	}
	
	private void EnableCloseWithBackButton(int aID, boolean aEnable)
	{
		WebViewData lWebViewData = GetWebViewDataWithID(aID);
		
		if (lWebViewData != null)
		{
			lWebViewData.mCloseWithBackButton = aEnable;
		}
	}
	
	private boolean ForceCloseWebView(int aID)
	{	
		WebViewData lWebViewData = GetWebViewDataWithID(aID);
		
		if (lWebViewData != null)
		{
			lWebViewData.mPopupWindow.dismiss();			
			lWebViewData.mWebView.requestFocus(View.FOCUS_UP);
			mWebviewList.remove(lWebViewData);			
		
			long lSyncCall = lWebViewData.mSyncCall;
			lWebViewData.mSyncCall = 0;
			
			NativeBridge.nativeURLCallback(lWebViewData.mID, "krm://_on_finish", lSyncCall);
			
			return true;
		}
		
		return false;
	}
	
	public static String GetHTML(int aID)
	{
		// Returns the HTML last stored by processHTML or WebManagerLoadHTML, or an empty string
		// for an unknown ID.
		WebViewData lWebViewData = NativeBridge.mOwnerActivity.webManager.GetWebViewDataWithID(aID);
		
		if (lWebViewData != null)
		{
			return lWebViewData.mHTMLCode;
		}
		
		return "";
	}
	
	private WebViewData GetWebViewDataWithID(int aID)
	{
		// Linear search that returns the first entry with this ID, or null.
		WebViewData lWebViewData = null;
		
		for(int i = 0; i < mWebviewList.size(); i++)
		{
			if (mWebviewList.get(i).mID == aID)
			{
				lWebViewData = mWebviewList.get(i);
				break;
			}
		}
		
		return lWebViewData;
	}
	
	private WebViewData GetWebViewDataWithWebView(WebView aWebView)
	{
		WebViewData lWebViewData = null;
		
		for(int i = 0; i < mWebviewList.size(); i++)
		{
			if (mWebviewList.get(i).mWebView == aWebView)
			{
				lWebViewData = mWebviewList.get(i);
				break;
			}
		}
		
		return lWebViewData;
	}
	
	private class MyJavaScriptInterface 
	{
		WebViewData mWebViewData = null;
		
	    MyJavaScriptInterface(WebViewData aWebViewData)
	    {
	    	mWebViewData = aWebViewData;
		}
		
	    @JavascriptInterface
	    public void processHTML(String aHtml)
	    {
	    	if ((aHtml.compareTo("<head><head></head><body></body></head>") != 0) && (aHtml.compareTo("<head></head>") != 0) && (aHtml.compareTo("<head><head></head><body><h1>Loading...</h1></body></head>") != 0))
	    	{
		    	mWebViewData.mHTMLCode = aHtml;
				
		    	long lSyncCall = mWebViewData.mSyncCall;
		    	mWebViewData.mSyncCall = 0;									
					
		    	NativeBridge.nativeURLCallback(mWebViewData.mID, "krm://_on_load", lSyncCall);
	    	}
	    }
	}
    
	public static int OpenWebManager(String aURL, boolean aBrowser, long aSyncCall)
	{
		int lID = -1;
		
		// An external browser gets an ID but no entry, so later calls with that ID find nothing.
		// If starting the activity throws, -1 is returned and no ID is used up.
		if (aBrowser)
		{
			try
			{
				Uri webpage = Uri.parse(aURL);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
								
				NativeBridge.mOwnerActivity.startActivity(webIntent);
				
				NativeBridge.mOwnerActivity.webManager.mNextWebViewDataID++;
				lID = NativeBridge.mOwnerActivity.webManager.mNextWebViewDataID - 1;
			}
			catch(Exception e)
			{
				
			}
		}
		else
		{
			// The sync value goes with the URL load; launchWeb loads the URL only while that value
			// is non-zero.
			lID = WebManagerCreate(false);
			WebManagerLoadURL(lID, aURL, aSyncCall);
		}
		
		return lID;
	}

	public static void SetSizeWebManager(int aID, int aPosX, int aPosY, int aWidth, int aHeight)
	{
		NativeBridge.mOwnerActivity.webManager.TranslateScaleWebView(aID, aPosX, aPosY, aWidth, aHeight);
	}

	private void TranslateScaleWebView(int aID, int aPosX, int aPosY, int aWidth, int aHeight)
	{
		// Stores the new geometry. If the view exists, the popup is moved and resized on the UI
		// thread; otherwise the values are used at the next launchWeb.
		WebViewData lWebViewData = GetWebViewDataWithID(aID);
		
		if (lWebViewData != null)
		{
			lWebViewData.mWebViewXPos = aPosX;
			lWebViewData.mWebViewYPos = aPosY;
			lWebViewData.mWebViewWidth = aWidth;
			lWebViewData.mWebViewHeigth = aHeight;
			
			if (lWebViewData.mWebView != null)
			{
				mActivity.runOnUiThread(new Runnable() 
				{
		      		@Override
					public void run() 
					{
		      			resizeView(lWebViewData);
		      			lWebViewData.mPopupWindow.update(lWebViewData.mWebViewXPos, lWebViewData.mWebViewYPos, lWebViewData.mWebViewWidth, lWebViewData.mWebViewHeigth);
					}
				});
			}
		}
	}
	
	public static void WebManagerCloseWithBackButton(int aID, boolean aEnable)
	{
		NativeBridge.mOwnerActivity.webManager.EnableCloseWithBackButton(aID, aEnable);
	}
	
	public static int WebManagerCreate(boolean aTransparent)
	{
		return NativeBridge.mOwnerActivity.webManager.showWebView(aTransparent);
	}
	
	public static void WebManagerLoadURL(int aID, String aURL, long aSyncCall)
	{		
		WebViewData lWebViewData = NativeBridge.mOwnerActivity.webManager.GetWebViewDataWithID(aID);
		
		// Each load rebuilds the view through launchWeb; the sync value it sets is reported with
		// the next callback.
		lWebViewData.mURL = aURL;
		lWebViewData.mSyncCall = aSyncCall;
		
		NativeBridge.mOwnerActivity.webManager.launchWeb(lWebViewData);
	}
	
	public static void WebManagerLoadHTML(int aID, String aHTMLData)
	{
		WebViewData lWebViewData = NativeBridge.mOwnerActivity.webManager.GetWebViewDataWithID(aID);

		lWebViewData.mHTMLCode = aHTMLData;

		NativeBridge.mOwnerActivity.webManager.launchWeb(lWebViewData);
	}
	
	public static void WebManagerSetSyncCall(int aID, long aSyncCall)
	{
		WebViewData lWebViewData = NativeBridge.mOwnerActivity.webManager.GetWebViewDataWithID(aID);
		
		if (lWebViewData != null)
		{
			lWebViewData.mSyncCall = aSyncCall;
		}
	}
	
	@SuppressLint("JavascriptInterface") 
	private void launchWeb(WebViewData aWebData)
	{
		final WebViewData lData = aWebData;
		final WebManager webManager = this;
		
		mActivity.runOnUiThread(new Runnable() 
		{
      		@SuppressLint("SetJavaScriptEnabled")
			@Override
			public void run() 
			{
      			// Each launch builds a new WebView and PopupWindow and replaces the references
      			// held by the entry, after closing the popup that an earlier launch showed.
      			if (lData.mPopupWindow != null)
      				lData.mPopupWindow.dismiss();
      			// Each launch dismisses any popup an earlier launch left and builds a new WebView
      			// and PopupWindow, replacing the entry's references.
      			final WebView lWebview = new WebView(mActivity);
      			PopupWindow lPopupWindow = new PopupWindow(mActivity);
      			
      			lData.mWebView = lWebview;
      			lData.mPopupWindow = lPopupWindow;
      			
      			lWebview.setWebViewClient(webManager);
      			lWebview.getSettings().setJavaScriptEnabled(true);				// enable javascript				
      			lWebview.getSettings().setDomStorageEnabled(true);				// enable DOM storage
      			// Registers this entry's interface as the JavaScript object that onPageFinished
      			// calls back into.
      			lWebview.addJavascriptInterface(new MyJavaScriptInterface(lData), "HTMLOUT");  // add interface

      			resizeView(lData);
      			
      			lData.mPopupWindow.setWidth(lData.mWebViewWidth);
      			lData.mPopupWindow.setHeight(lData.mWebViewHeigth);
      			lData.mPopupWindow.setContentView(lWebview);
      			
      			if (lData.mTransparent)
			    {
      				lData.mWebView.setBackgroundColor(Color.TRANSPARENT);
			    }
				
      			lData.mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));				
      			// The popup is positioned on the activity's framelayout at the stored X/Y, with
      			// size coming from resizeView.
      			lData.mPopupWindow.showAtLocation(mActivity.framelayout, Gravity.NO_GRAVITY, lData.mWebViewXPos, lData.mWebViewYPos);
      			lData.mPopupWindow.update();
      			
      			// A placeholder page shows first; the real content is loaded 250 ms later by a
      			// Handler created on the UI thread, so the delayed code runs there too.
      			lWebview.loadData("<html><body><h1>Loading...</h1></body></html>", "text/html", "utf-8");
				
      			Handler handler = new Handler();
        		handler.postDelayed(new Runnable() 
        		{
        		    public void run() 
        		    {
        		      	lWebview.setWebViewClient(webManager);
        		      	
        		      	// A URL wins only when it is set and a sync value is pending; otherwise
        		      	// the stored HTML is loaded if there is any.
        		      	if (!lData.mURL.isEmpty() && lData.mSyncCall != 0)
        		      	{
        		      		lWebview.loadUrl(lData.mURL);
        		      	}
        		      	else if (!lData.mHTMLCode.isEmpty())
        		      	{
        		      		lWebview.loadData(lData.mHTMLCode, "text/html", "utf-8");
        		      	}
        		    }
        		}, 250);
			}
		});

	}
	
	private void resizeView(WebViewData aWebViewData)
	{
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
			
		// A width or height of 0 means the full display; for example, width 0 on a 1080-pixel-wide
		// display becomes 1080.
		if (aWebViewData.mWebViewWidth == 0)
		{
			aWebViewData.mWebViewWidth = metrics.widthPixels;
		}
		
		if (aWebViewData.mWebViewHeigth == 0)
		{
			aWebViewData.mWebViewHeigth = metrics.heightPixels;
		}
		
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);				
	
		// The WebView fills its popup from the origin; the popup itself carries the screen
		// position.
		aWebViewData.mWebView.setX( 0.0f);
		aWebViewData.mWebView.setY(0.0f);
		aWebViewData.mWebView.setLayoutParams(lParams);
	}
		
	private int showWebView(boolean aTransparent) 
	{
		// Only the record is created here; a WebView exists after the first launchWeb.
		WebViewData lWebViewData = new WebViewData();
		mWebviewList.addElement(lWebViewData);		
		lWebViewData.mID = mNextWebViewDataID;
		lWebViewData.mTransparent = aTransparent;
		
		mNextWebViewDataID++;
		
		return (mNextWebViewDataID - 1);
    }	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		// Newest entries are checked first, so the topmost view gets the touch. The event is
		// shifted in place into that view's coordinates. Right and bottom edges are exclusive. An
		// entry whose WebView is not built yet is passed over.
		for(int i = mWebviewList.size() - 1; i >= 0; i--)
		{
			final WebViewData lWebViewData = mWebviewList.get(i);
			
			if (lWebViewData.mWebView != null && (event.getX() >= lWebViewData.mWebViewXPos) && (event.getX() < lWebViewData.mWebViewXPos + lWebViewData.mWebViewWidth) && (event.getY() >= lWebViewData.mWebViewYPos) && (event.getY() < lWebViewData.mWebViewYPos + lWebViewData.mWebViewHeigth))
			{
				event.setLocation(event.getX() - lWebViewData.mWebViewXPos, event.getY() - lWebViewData.mWebViewYPos);
				return lWebViewData.mWebView.dispatchTouchEvent(event);		
			}
		}
		
		return false;
	}

	boolean onBackPressed()
	{
		WebViewData lWebViewData = null;
		
		// Newest entries are checked first, so back closes the topmost view that allows it.
		for(int i = mWebviewList.size() - 1; i >= 0; i--)
		{
			if (mWebviewList.get(i).mCloseWithBackButton)
			{
				lWebViewData = mWebviewList.get(i);
				break;
			}
		}
		
		if (lWebViewData != null)
		{
			long lSync = lWebViewData.mSyncCall;
			lWebViewData.mSyncCall = 0;
					
			int lResponse = NativeBridge.nativeURLCallback(lWebViewData.mID, "krm://close", lSync);

			if (lResponse == NavigationResponse.CLOSE)
			{
				ForceCloseWebView(lWebViewData.mID);
			}
						
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// Back is only handled while at least one entry exists; onKeyDown never consumes keys.
			if ((!mWebviewList.isEmpty()))
			{
				return onBackPressed();
			}
		}

		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) 
	{ 
		// After each page loads, injected JavaScript sends the page's inner HTML, wrapped in
		// <head> tags, to processHTML through the HTMLOUT interface.
		view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');"); 
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		try 
	    {
	        view.stopLoading();
	    } 
	    catch (Exception e) 
	    {
	    
	    }

	    try 
	    {
	        view.clearView();
	    } 
	    catch (Exception e) 
	    {
	    
	    }
	    
	    String summary = "<html>" + "<div>Could not connect to the server.</div>" + "</html>";
	    
	    // Uri.encode percent-encodes the page so that loadData reads characters such as '#' and
	    // '%' correctly.
	    String encodedSummary = Uri.encode(summary);

	    view.loadData( encodedSummary, "text/html", "UTF-8");
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) 
	{	
		// Line breaks are removed before the URL is reported or loaded. Views that belong to no
		// entry load normally by returning false; for the rest, the WebView never navigates on its
		// own.
		String cleanURL = url.replaceAll("(\\r|\\n)", "");

		WebViewData lWebViewData = GetWebViewDataWithWebView(webView);
		
		if (lWebViewData == null)
		{
			return false;
		}
		
		long lSyncCall = lWebViewData.mSyncCall;
		lWebViewData.mSyncCall = 0;
		
		// Every intercepted navigation uses up the pending sync value, even when the reply blocks
		// it.
		int lResponse = NativeBridge.nativeURLCallback(lWebViewData.mID, cleanURL, lSyncCall);

		if (lResponse == NavigationResponse.LOAD)
		{
			// On LOAD the URL is recorded as the entry's current one and loaded explicitly.
			lWebViewData.mURL = cleanURL;
			webView.loadUrl(cleanURL);	
		}
		else if (lResponse == NavigationResponse.CLOSE)
		{
			final WebViewData lData = lWebViewData;
			
			mActivity.runOnUiThread(new Runnable() 
			{
		      		@Override
					public void run() 
					{
		      			ForceCloseWebView(lData.mID);		      			
					}
			});		
		}
		
		return true; 
	}

	private class WebViewData
	{
		/**
		 * ID given by showWebView; -1 until then.
		 */
		public int mID = -1;
		private WebView mWebView = null;
		private PopupWindow mPopupWindow = null;
		
		private int mWebViewXPos = 0;
		private int mWebViewYPos = 0;
		private int mWebViewWidth = 0;
		private int mWebViewHeigth = 0;
		private String mURL = "";
		private String mHTMLCode = "";
		/**
		 * Entries can be closed with back unless native code turns this off through
		 * WebManagerCloseWithBackButton.
		 */
		private boolean mCloseWithBackButton = true;
		private boolean mTransparent = false;
		
		/**
		 * Sync value sent with the next nativeURLCallback and then reset to 0, so each value
		 * reaches native code at most once; 0 means none is pending.
		 */
		private long mSyncCall = 0;
		
		WebViewData()
		{
			
		}
	}
}
