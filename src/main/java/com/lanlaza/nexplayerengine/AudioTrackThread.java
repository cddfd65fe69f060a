/*
 * Owns an AudioTrack's lifetime on its own thread: run() builds a 16-bit PCM streaming track,
 * idles, then releases it. Call start() before getAudioTrack(), which polls until run() publishes
 * the track. exit() raises the stop flag and joins. The thread writes no samples itself.
 */
package com.lanlaza.nexplayerengine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioTrackThread extends Thread
{
	private AudioTrack mAudioTrack = null;
	private int mSamplingRate = 0;
	private int mChannelNum = 0;
	private boolean mIsStop = true;
	private boolean mThreadEnd = true;
	
	private final static String LOG_TAG = "".intern();
	private final static String[] logMessages = {"".intern(),"".intern(),"".intern()};
	
	/**
	 * Both flags start false, so getAudioTrack waits instead of returning null even before
	 * start().
	 */
	public AudioTrackThread(int nSamplingRate, int nChannelNum) {
		this.mSamplingRate = nSamplingRate;
		this.mChannelNum = nChannelNum;
		this.mIsStop = false;
		this.mThreadEnd = false;
	}

	public AudioTrack getAudioTrack() {
		AudioTrack audioTrack = null;

		// Once stopped or ended this returns null at once; an interrupt or NexLog.earlyExit also
		// ends the wait, possibly with null.
		if (mIsStop == false && mThreadEnd == false) {
			try {
				// wait until run() has created the track
				while (true) {
					if (mAudioTrack != null) {
						Log.d(LOG_TAG, logMessages[0]);
						break;
					}
					Thread.sleep(10);
					if (NexLog.earlyExit)
						break;
				}
			} catch (InterruptedException e) {
				Log.d(LOG_TAG, logMessages[2]);
			}
			audioTrack = mAudioTrack;
		} else {
			Log.d(LOG_TAG, logMessages[1]);
		}
		return audioTrack;
	}
	
	/**
	 * Blocks until run() leaves its 20 ms loop; always returns 0.
	 */
	public int exit() {
		mIsStop = true;
		try {
			this.join();
		} catch (InterruptedException e) {
			e.getStackTrace();
		}
		return 0;
	}
	
	@Override
	public void run() {
		super.run();

		mThreadEnd = false;
		int nMinChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		// Any count other than 1, including 0, selects stereo.
		if (mChannelNum != 1) {
			nMinChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		
		int nEncoding = AudioFormat.ENCODING_PCM_16BIT;

		int nMinBufferSize = AudioTrack
				.getMinBufferSize(mSamplingRate, nMinChannelConfig, nEncoding);
		// For example, a minimum of 3528 bytes gives a 14112-byte buffer.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSamplingRate,
				nMinChannelConfig, nEncoding, nMinBufferSize *4,
				AudioTrack.MODE_STREAM);

		while (true) {
			if (mIsStop != false) {
				break;
			}
			try {
				Thread.sleep(20);
				if (NexLog.earlyExit)
					return;
			} catch (InterruptedException e) {
				Log.d(LOG_TAG, logMessages[2]);
				if (NexLog.earlyExit)
					break;
			}
		}

		mAudioTrack.release();
		mAudioTrack = null;
		mThreadEnd = true;
	}
}
