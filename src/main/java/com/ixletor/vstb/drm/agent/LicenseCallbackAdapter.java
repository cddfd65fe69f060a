/*
 * Turns the outcome of a license acquisition into messages on the given Handler. Success logs the
 * URL, asks the content for a media player built with the stored context, and sends that player as
 * the message object with what 0. Failure sends an empty message with what 1, so the receiver
 * tells the two outcomes apart by the what code alone.
 */
package com.ixletor.vstb.drm.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obmelia.drmagent.v2.DRMContent;
import com.ixletor.vstb.hidden.internal.LibraryLogger;

/**
 * Forwards the outcome of a license acquisition to a Handler
 * as messages.
 */
class LicenseCallbackAdapter implements LicenseCallback
{
   private static final String logPrefix;
	
	// Instance fields
	final DrmAgentManager manager;
	final String url;
	final Handler handler;
	final Context context;
	
	// Constructor
	LicenseCallbackAdapter(DrmAgentManager manager, String url, Handler handler, Context context)
	{
		this.manager = manager;
		this.url = url;
		this.handler = handler;
		this.context = context;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// LicenseCallback
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onSuccess(DRMContent content)
	{
		LibraryLogger.log(DrmAgentManager.logTag, LibraryLogger.SecurityLevel.HIGH, logPrefix + url);
		
		// obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
		// delivers it there without setting a target.
		final Message message = handler.obtainMessage();
		message.what = 0;
		
		message.obj = content.retrieveMediaPlayer(context);
		handler.sendMessage(message);
	}
	
	@Override
	public void onFailure()
	{
		handler.sendEmptyMessage(1);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Static Fields
	///////////////////////////////////////////////////////////////////////////
	
	static
	{
		char[] data = "".toCharArray();
		for (int j = 0; j < data.length; j++)
		{
			// Each char is XORed with a key picked by its index mod 5, so the key repeats every
			// five chars; for example, index 7 gives 7 % 5 = 2 and key 22.
			data[j] ^= ((j % 5) == 0 ? 32 : ((j % 5) == 1 ? 120 : ((j % 5) == 2 ? 22 : ((j % 5) == 3 ? 125 : 100))));
		}
		logPrefix = new String(data).intern();
	}
}
