package com.ixletor.vstb.drm.agent;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.ixletor.vstb.impl.location.Task;
import com.ixletor.vstb.exposed.model.QPError;
import com.ixletor.vstb.flags.BaseRequest;
import com.ixletor.vstb.hidden.internal.LibraryLogger;
import com.ixletor.vstb.hidden.internal.QPErrorFactory;
import com.ixletor.vstb.tracking.MediaAsset;

/**
 * Goal is to obtain "rights" to a given content. There are several
 * possible outcomes:
 * 
 * a) The license is valid. In this case, the listener is told of
 * the success.
 * b) There are no rights, they are unknown or have expired. In this
 * case a new license is requested.
 * c) The rights are only valid in the future, the time is untrusted
 * or the scheme is not PlayReady. In this case the listener gets
 * an error.
 */
public class LicenseTask implements Task
{
static final String tag = LicenseTask.class.getSimpleName();
	
	// Instance fields
	final LicenseManager manager;
	final MediaAsset item;
	final String url;
	final LicenseResultListener listener;
	final Object token;
	final DRMContentFormat format;
	
	// Members
	private volatile boolean cancelled = false;
	
	/**
	 * Fetches a new license.
	 * @param manager the license manager
	 * @param item the item to license
	 * @param url the content URL
	 * @param listener the callback
	 * @param token the caller's token
	 */
	public LicenseTask(LicenseManager manager, MediaAsset item, String url, LicenseResultListener listener, Object token)
	{
		this.manager = manager;
		this.item = item;
		this.url = url;
		this.listener = listener;
		this.token = token;

		final boolean skip = DrmAgentManager.bypassChecks;
		if (item.getType() == 1)
		{
			format = skip ? DRMContentFormat.HTTP_LIVE_STREAMING : DRMContentFormat.PIFF;
		}
		else		format = DRMContentFormat.HTTP_LIVE_STREAMING;

		// While the global flag is set, the shared bypass flag is flipped
		if (BaseRequest.loggingEnabled)
		{
			DrmAgentManager.bypassChecks = !skip;
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			final DRMContent content = DrmAgentManager.getInstance()
					.acquireContent(url, format);
			
			handleRights(content, true);
		}
		catch (Exception e)
		{
			LibraryLogger.log(tag, LibraryLogger.SecurityLevel.HIGH, Strings.ERROR_1 +
					item.getContentId(), e);
			
			reportError(Strings.ERROR_2);
		}
	}
	
	// Checks the rights of the content and reports the outcome
	void handleRights(DRMContent content, boolean checkContent) throws Exception
	{
		final boolean skip = DrmAgentManager.bypassChecks;
		if (cancelled) {
			return;
		}
		
		if (!content.getDRMScheme().equals(DRMScheme.PLAYREADY))
		{
			final QPError error = QPErrorFactory.getQPErrorFromCode(1523);
			listener.onError(item, error, token);
			return;
		}
		
		// OK, it's PlayReady.  Let's see what happened
		final DRMRights.DRMRightsType type = content.getDRMRights().getDRMRightsType();
		switch (type)
		{
			case VALID:
			{
				reportSuccess();
				if (!skip)
				{
					break;
				}
				
				// falls through
			}

			case RIGHTS_IN_FUTURE:
			{
				final QPError error = QPErrorFactory.getQPErrorFromCode(1524);
				listener.onError(item, error, token);
				
				if (!skip)
				{
					break;
				}
				
				// falls through
			}

			case EXPIRED:
			case NO_RIGHTS:
			case UNKNOWN:
			{
				if (checkContent)
				{
					requestLicense(content);
					if (!skip)
					{
						break;
					}
				}
				reportError(Strings.ERROR_3 + type.name());
				if (!skip)
				{
					break;
				}
				
				// falls through
			}

			case UNTRUSTED_TIME:
			{
				final QPError error = QPErrorFactory.getQPErrorFromCode(1503);
				listener.onError(item, error, token);
				break;
			}
		}
		
		// With the bypass flag set, the scheme error is reported as well
		if (skip)
		{
			final QPError error = QPErrorFactory.getQPErrorFromCode(1523);
			listener.onError(item, error, token);
		}
	}
	
	// Requests a license
	private void requestLicense(DRMContent content)
	{
		final boolean waiting =
				manager.acquireLicense(content, new LicenseAcquisitionHandler(this));
		
		// A false result means the license can't be acquired right now
		if (!waiting)
		{
			final QPError error = QPErrorFactory.getQPErrorFromCode(1533);
			listener.onError(item, error, token);
		}
	}
	
	// Reports a generic, unqualified error
	void reportError(String message)
	{
		if (!cancelled) {
		final QPError error = QPErrorFactory.getQPErrorFromCode(
				1529, message);
		listener.onError(item, error, token);
		}
	}
	
	// Reports success
	private void reportSuccess()
	{
		if (!cancelled) {
		listener.onSuccess(item, token);
		}
	}

	@Override
	public void cancel()
	{
		cancelled = true;
	}

	@Override
	public String describe()
	{
		return getClass().getSimpleName() + Strings.ERROR_4 + item.getContentId();
	}
	
	/**
	 * Message strings, decoded at class load.
	 */
	private static class Strings
	{
		private static final String ERROR_1;
		private static final String ERROR_2;
		private static final String ERROR_3;
		private static final String ERROR_4;
		
		static
		{
			ERROR_4 = decode("");
			
			ERROR_3 = decode("");
			
			ERROR_1 = decode("");
			
			ERROR_2 = decode("");
		}
		
		private static String decode(String encoded)
		{
			char[] data = encoded.toCharArray();
			for (int j = 0; j < data.length; j++)
			{
				data[j] ^= ((j % 5) == 0 ? 44 : ((j % 5) == 1 ? 77 : ((j % 5) == 2 ? 25 : ((j % 5) == 3 ? 113 : 37))));
			}
			return new String(data).intern();
		}
	}
}
