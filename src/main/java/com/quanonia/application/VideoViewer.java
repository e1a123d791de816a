/*
 * Plays a video from the app's raw resources over the game's layout and tells native code when it
 * ends. Static entry points reach the owner activity's viewer through
 * NativeBridge.mOwnerActivity.mVideoViewer. Play looks up the resource, then on the UI thread
 * builds a MyVideoView, puts it in videoFramelayout, adds that layout to the main framelayout and
 * starts playback. Completion or error takes the layout down, clears mVideoView and calls
 * nativeVideoClosed. Sizing waits for two events in either order: the player being prepared and
 * the view being measured. It then letterboxes the video by padding the layout.
 */
package com.quanonia.application;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.VideoView;

public class VideoViewer 
{	
	
	/**
	 * Touch rectangle in the same pixel coordinates as MotionEvent x/y; dispatchTouchEvent uses it
	 * to decide which touches the video consumes.
	 */
	private int x = 0;		 
	private int y = 0;
	private int w = 0;  
	private int h = 0;
	
	/**
	 * refreshVideoSize runs only when both flags are true, so whichever of onPrepared and
	 * onMeasure comes second does the sizing; Play resets both for each new video.
	 */
	private boolean videoPrepared	= false;
	private boolean viewMeasured	= false;
	
	/**
	 * Native video size reported by the MediaPlayer in onPrepared; refreshVideoSize uses it for
	 * the aspect ratio.
	 */
	private int videoW = 0;
	private int videoH = 0;
	
	/**
	 * Letterboxed size computed by refreshVideoSize and handed to setMeasuredDimension in
	 * onMeasure.
	 */
	private int newHeightVideo = 0;
	private int newWidthVideo = 0;
	
	
	/**
	 * ARGB colour painted behind the video when the next video is attached; the default 0 is fully
	 * transparent.
	 */
	private int VideoColor = 0;

	
    private MyVideoView mVideoView;
    private GameActivity mainActivity = null;

    public VideoViewer(GameActivity activity)
	{
		mainActivity = activity;
	}
    
    
    public static void PlayVideo(String aFile, int x, int y, int w, int h)
	{
		NativeBridge.mOwnerActivity.mVideoViewer.Play(aFile, x, y, w, h);
	}
	
    public static void SetVideoColor(int r, int g, int b, int a)
	{
		// Color.argb puts alpha in the high byte, so (r=255, g=0, b=0, a=255) gives 0xFFFF0000,
		// opaque red.
		NativeBridge.mOwnerActivity.mVideoViewer.VideoColor = Color.argb(a, r, g, b);
	}
      
    private static native void nativeVideoClosed();
    static boolean isVideoReproducing()
    {
    	// True while a video view is a child of the video layout, which lasts from Play until
    	// completion or error removes it.
    	return NativeBridge.mOwnerActivity.mVideoViewer.isVideoPlaying();
    }

	private void videoClosed()
	{
		nativeVideoClosed();
	}
	
	void OnPause()
	{
		if(mVideoView != null)
    	{
			mVideoView.stopPlayback();
    	}
	}
	
	void OnResume()
	{
		if(mVideoView != null)
    	{
			mVideoView.start();
    	}
		
	}
    

	public void Play(String aFile, int x, int y, int w, int h)
	{
		 // Looks up aFile by name among raw resources; 0 means no match, and the else branch
		 // reports the video closed at once.
		 int mp4ToPlay = mainActivity.getApplicationContext().getResources().getIdentifier(aFile, "raw", mainActivity.getApplicationContext().getPackageName());
	        
	     if (mp4ToPlay != 0)
	     {
		     try 
		     {
		    	mainActivity.runOnUiThread(new Runnable() 
		    	{
					@Override
					public void run() 
					{
						// A view that is already attached makes this request report closed
						// straight away instead of replacing the running video.
						if (mainActivity.videoFramelayout.indexOfChild(mVideoView) < 0)
			        	{
							// Only the video that is shown sets the touch rectangle, and it is
							// measured afresh.
							VideoViewer.this.x = x;
							VideoViewer.this.y = y;
							VideoViewer.this.w = w;
							VideoViewer.this.h = h;
							videoPrepared = false;
							viewMeasured = false;
			        	    mVideoView = new MyVideoView(mainActivity.getApplicationContext());
							// The android.resource URI selects the same raw entry that
							// getIdentifier found, by package name and file name.
							mVideoView.setVideoURI(Uri.parse(new StringBuilder("android.resource://").append(NativeBridge.mOwnerActivity.getApplicationContext().getPackageName()).append("/raw/").append(aFile).toString()));
							mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
							{
				                @Override
				                public void onCompletion(MediaPlayer mp) 
				                {
				                	// Native code is told first; removing the views is posted to
				                	// the UI thread afterwards.
				                	videoClosed();
				                	mainActivity.runOnUiThread(new Runnable() 
							    	{
										@Override
										public void run() 
										{
							        		mainActivity.framelayout.removeView(mainActivity.videoFramelayout);
											mainActivity.videoFramelayout.removeAllViews();
											mVideoView = null;
										}
							    	});                	
				                }
				                
				            });	
							
							mainActivity.videoFramelayout.setBackgroundColor(VideoColor);
							mainActivity.videoFramelayout.addView(mVideoView);
							
							// Adding videoFramelayout to framelayout puts it above the game;
							// completion and error remove it again, so a later Play can add it
							// once more.
							mainActivity.framelayout.addView(mainActivity.videoFramelayout);
							
							mVideoView.start();		
							
							// Puts the video surface above the window's own surface.
							mVideoView.setZOrderOnTop(true); 							

			        	}
						else
						{
							videoClosed();
						}
					}
		    		
		    	});

		
			} 
		    catch (Exception e) 
		    {
		    	videoClosed();
				e.printStackTrace();
			}
	     }
	     else
	     {
	    	 videoClosed();
	     }
	}

		
	
	boolean dispatchTouchEvent(MotionEvent event)
	{			
		// While a video is attached, each event goes to the video layout. Only points strictly
		// inside (x, y, w, h) count as consumed; with x=0 and w=100, a touch at x=100 returns
		// false.
		if(mainActivity.videoFramelayout.indexOfChild(mVideoView) >= 0)
    	{		
			mainActivity.videoFramelayout.dispatchTouchEvent(event);
			
			if (event.getX() > x && event.getX() < x + w && event.getY() > y && event.getY() < y + h)
			{
				return true;
			}
    	}
		return false;
	}
    

	
	boolean isVideoPlaying()
	{
		return (NativeBridge.mOwnerActivity.videoFramelayout.indexOfChild(NativeBridge.mOwnerActivity.mVideoViewer.mVideoView) >= 0);
	}
	

	
	private class MyVideoView extends VideoView 
	{
	    
	    public MyVideoView(Context context) 
	    {
	        super(context);
	        
	        // On a playback error the listener shows a toast, tears down the same views as
	        // completion does and notifies native code; returning true marks the error as handled.
	        this.setOnErrorListener(new MediaPlayer.OnErrorListener() 
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) 
				{
					NativeBridge.ToastMsg("Error Playing Video!");
					
					mainActivity.framelayout.removeView(mainActivity.videoFramelayout);
					mainActivity.videoFramelayout.removeAllViews();
					mVideoView = null;

	                videoClosed();
	                
					return true;
				}
				
	        });
	        
	        this.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
	        {
				@Override
				public void onPrepared(MediaPlayer mp) 
				{
					// Records the video size, and sizes it now if measuring has already happened.
					videoPrepared = true;
					
					videoW = mp.getVideoWidth();
					videoH = mp.getVideoHeight();
					
					if (viewMeasured)
					{
						refreshVideoSize();
					}
				}
	        });
	        
	        this.setOnInfoListener(new MediaPlayer.OnInfoListener()
	        {

				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) 
				{
					return false;
				}
	        
	        });
	    }
	    
	    private void refreshVideoSize()
	    {
	    	// Compares height-to-width ratios. Screen 1920x1080 gives 0.5625 and video 640x480
	    	// gives 0.75; the screen ratio is not larger, so the height is 1080, the width
	    	// round(1080/0.75)=1440 and each side gets round((1920-1440)/2)=240 of padding.
	    	float videoProportion = 1.0f * videoH / videoW;
		    int sw = mainActivity.getWindow().getDecorView().getWidth();
		    int sh = mainActivity.getWindow().getDecorView().getHeight();
		    
		    float screenProportion = 1.0f * sh / sw;
		    
		    int vidpadding = 0;
		    int vidpaddingTop;
		    
		    if(screenProportion > videoProportion)
		    {
		    	// Bordes arriba y abajo
		    	newWidthVideo = sw;
		    	newHeightVideo = Math.round(sw * videoProportion);
		    	vidpaddingTop = Math.round((sh - newHeightVideo) / 2.0f);
		    }
		    else
		    {
		    	// Bordes a los lados
		    	newWidthVideo = Math.round(sh / videoProportion);
		    	newHeightVideo = sh;
		    	vidpadding = Math.round((sw - newWidthVideo) / 2.0f);
		    	vidpaddingTop = 0;
		    }
		    		    
		    // The same padding on opposite sides centres the video inside the full-screen layout.
		    mainActivity.videoFramelayout.setPadding(vidpadding, vidpaddingTop, vidpadding, vidpaddingTop);
	    }
	    
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	    {
	    	// Until the video is prepared its size is unknown, so the view takes the size offered
	    	// by the parent's measure specs.
	    	viewMeasured = true;
	    	
	    	if (videoPrepared)
	    	{
	    		refreshVideoSize();
	    		
		        setMeasuredDimension(newWidthVideo, newHeightVideo);
	    	}
	    	else
	    	{
	            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	    	}
	    }

	}
	
	
}
