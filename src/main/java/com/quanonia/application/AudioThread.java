/*
 * Streams 16-bit stereo PCM from native code into an AudioTrack in streaming mode. The constructor
 * sizes the buffers and registers a periodic-notification listener that keeps the track topped up.
 * The run loop acts as a five-second watchdog that refills when the playback head has stalled.
 * mTotalData counts frames written since the last flush and is compared with the playback head to
 * estimate how much is still queued. Since mPaused starts true, nothing plays until ResumeSound
 * follows StartAudioThread.
 */
package com.quanonia.application;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

class AudioThread extends Thread
{	
	private static AudioTrack mTrack;
	private static int mTotalData;
	private static int mPrevHeadPosition;
	private static boolean mPaused = true;
	private static short[] mBuffer;
	private static int mDesiredSampleRate;
	private static int mUpdateFrames;
	private static int mStartFrames;
	private static int MAX_SAMPLERATE = 48000;
    
	// private AudioThread constructor
	
	private AudioThread()
	{
		// Get the audio buffer size, at the device's rate unless one was set		
		if (mDesiredSampleRate == 0)
			mDesiredSampleRate = GetSampleRate();
		
		// Sizes are in bytes and a stereo 16-bit frame is 4 bytes. For example, a 3840-byte
		// minimum gives bufferSize 7680 and mUpdateFrames 960; at 48000 Hz the 5% cap (2400
		// frames, 50 ms) does not apply.
		int bufferSize = AudioTrack.getMinBufferSize(mDesiredSampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT)* 2;
		mUpdateFrames = bufferSize / 8;
		mStartFrames = bufferSize / 4;
		
		if (mUpdateFrames > mDesiredSampleRate * 0.05) mUpdateFrames = (int) (mDesiredSampleRate * 0.05);

		bufferSize *= 2;
		// With bufferSize doubled to 15360, mStartFrames becomes 3840, the track's full capacity
		// in frames. mBuffer then holds 7680 shorts, exactly 2 * mStartFrames, the largest request
		// AddData makes.
		mStartFrames = bufferSize / 4;  
		mBuffer = new short[bufferSize/2]; // short buffer
		
		AudioTrack.Builder trackBuilder = new AudioTrack.Builder();

		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
				.build();
		
		AudioFormat format = new AudioFormat.Builder()
				.setEncoding(AudioFormat.ENCODING_PCM_16BIT)
				.setSampleRate(mDesiredSampleRate)
				.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)				
				.build();			
		
		// Streaming mode 	 
		mTrack = trackBuilder.setAudioAttributes(attributes)
				.setAudioFormat(format)
				.setBufferSizeInBytes(bufferSize) 
				.setTransferMode(AudioTrack.MODE_STREAM)
				.build();
		
		mTrack.getState();
		
		mTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() 
		{
			public void onMarkerReached(AudioTrack track) 
			{
			}
 
			public void onPeriodicNotification(AudioTrack track)
			{
				if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) 
					return;
				// check for underrun here
 
				if (mTotalData == track.getPlaybackHeadPosition()) 
				{				
					// buffer underrun
					int fill_data = AddData(mStartFrames);
					mTotalData += fill_data;
				} 
				else if (mTotalData -track.getPlaybackHeadPosition() <= mUpdateFrames * 2)
				{
					// check that we hold the buffer filled with maximum 2 * mUpdateFrames
					int in_buf = mTotalData - track.getPlaybackHeadPosition();
					// This tops the queue up towards 2 * mUpdateFrames. For example, with
					// mUpdateFrames 960 and in_buf 400, it writes 960 + 560 = 1520 frames.
					int fill_data = AddData(mUpdateFrames + Math.max(mUpdateFrames - in_buf, 0));
					mTotalData += fill_data;
				}
			}
		});
	}
	
	// AddData fills the buffer from native code and writes the given frames to the track
	private static int AddData(int frames)
	{
		if (mTrack == null)
			return 0;
		
		NativeBridge.updateSound(mBuffer, 2 * frames);
		
		// write counts shorts, and two shorts make one stereo frame.
		return mTrack.write(mBuffer, 0, 2 * frames) / 2;
	}
	
	private static void DisableSound()
	{
		if (mPaused)
			return;		
		mTrack.pause();
		mTrack.flush();
		mTotalData = 0;
		mPaused = true;
	}
	
	private static void EnableSound()
	{
		if (!mPaused)
			return;
		mTrack.pause();
		mTrack.flush();
		// The counters restart together with the flushed data, so later head comparisons start
		// from zero.
		mTotalData = 0;
		mPrevHeadPosition = 0; 
		mTrack.play();
		// The period is in frames and drives onPeriodicNotification.
		mTrack.setPositionNotificationPeriod(mUpdateFrames);	
		mTotalData += AddData(mStartFrames);
		mPaused = false;
	}
	
	// Native output sample rate, capped at MAX_SAMPLERATE
	private static int GetSampleRate()
	{
		int sample_rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
	
		if (sample_rate > MAX_SAMPLERATE)
			sample_rate = MAX_SAMPLERATE;
		
		return sample_rate;
	}
	
	// Sets the desired sample rate
	public static void SetSampleRate(int sample_rate)
	{
		mDesiredSampleRate = sample_rate;
	}
	
	public static int StartAudioThread() 
	{
		NativeBridge.mOwnerActivity.mAudioThread = new AudioThread();		
		NativeBridge.mOwnerActivity.mAudioThread.start();
		// This is the rate the track actually uses, not necessarily the requested one.
		return mTrack.getSampleRate();
	}
	 
	final void PauseSound() 
	{
		if (mTrack != null)
			DisableSound();					
	}
	
	final void ResumeSound()
	{
		if (mTrack != null)
			EnableSound();
	}
	
	public void run() 
	{
		while(true)
		{
			SystemClock.sleep(5000);
			if (!mPaused)
			{
				// refill if the playback head has not moved since the last check
				if ( mPrevHeadPosition == mTrack.getPlaybackHeadPosition())
				{
					int fill_data = AddData(mUpdateFrames);
					mTotalData += fill_data;
				}
			}	
			
			mPrevHeadPosition = mTrack.getPlaybackHeadPosition();			
	    }
	}
	
}
