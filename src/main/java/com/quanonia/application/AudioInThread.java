package com.quanonia.application;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Captures mono microphone PCM and hands each block to NativeBridge.updateSoundIn. All state is
 * static, so only one recorder exists at a time.
 */
class AudioInThread extends Thread
{
	private static boolean mIsVoice = true;
	private static volatile boolean mPaused = true;
	private static int mSampleRate = 44100;
	private static AudioRecord mDeviceIn;
	private static byte[] mBuffer;
	private static int mBufferSize;
	private static int mBitsPersample = 2;
	/**
	 * Recording starts here, before the thread runs, using whatever rate and bits per sample the
	 * setters stored.
	 */
	private AudioInThread()
	{
		// Only exactly 16 selects 16-bit PCM; every other value, including the initial 2, selects
		// 8-bit.
		int encoding = (mBitsPersample == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
		
		mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
		mBuffer = new byte[mBufferSize];
		mDeviceIn = new AudioRecord(MediaRecorder.AudioSource.MIC,mSampleRate, AudioFormat.CHANNEL_IN_MONO, encoding, mBufferSize);
		mDeviceIn.startRecording();
		mPaused = false;
	}		     
	
	private static void DisableAudioIn()
	{
		if (mPaused)
			return;	
		mDeviceIn.stop();
		mPaused = true;
	}
	
	private static void EnableAudioIn()
	{
		if (!mPaused)
			return;
		mDeviceIn.stop();
		mDeviceIn.startRecording();
		mPaused = false;
	}
	
	private static int GetAudioInBitsPerSample()
	{
		return mBitsPersample;
	}
	
	private static int GetAudioInIsVoice()
	{
		return (mIsVoice) ? 1 : 0;
	}
	
	private static int GetAudioInSampleRate()
	{
		return mDeviceIn.getSampleRate();
	}
	
	// Sets the microphone bits per sample used when the recorder is created
	public static void SetAudioInBitsPerSample(int bitsPersample)
	{
		mBitsPersample= bitsPersample;
	}
	
	// Sets the microphone isVoice flag
	public static void SetAudioInIsVoice(int isVoice)
	{
		if (isVoice == 0)
			mIsVoice = false;
		else
			mIsVoice= true;
	}
	
	// Sets the microphone sample rate used when the recorder is created
	public static void SetAudioInSampleRate(int sampleRate)
 	{
		mSampleRate = sampleRate;
 	}

	public static int StartAudioInThread() 
	{
		// An earlier recorder stops, which ends its read loop, and frees the microphone.
		if (mDeviceIn != null)
		{
			DisableAudioIn();
			mDeviceIn.release();
		}
		NativeBridge.mOwnerActivity.mAudioInThread = new AudioInThread();		
		NativeBridge.mOwnerActivity.mAudioInThread.start();
		// The rate is read back from the recorder, and that is the value returned to the caller.
		mSampleRate = mDeviceIn.getSampleRate();
		return mSampleRate;
	}
	 
	final void PauseRecord() 
	{
		if (mDeviceIn != null)
			DisableAudioIn();					
	}
	
	final void ResumeRecord()
	{
		if (mDeviceIn != null && mPaused)
		{
			EnableAudioIn();
			// The read loop ended with the pause, so it runs again on a new thread.
			new Thread(this).start();
		}
	}
	
	public void run() 
	{
		// The loop ends as soon as recording is paused, and run then returns; resuming runs it again.
		while(!mPaused)
		{
			int read = mDeviceIn.read(mBuffer, 0, mBufferSize);
			NativeBridge.updateSoundIn(mBuffer, read);
		}
	}
	
}
