/*
 * Hooks the PlayReady license flow of a LicenseTask: after a license is installed or a server
 * response is processed, the task checks the rights again, and any error, including one thrown by
 * that check, reaches the task through reportError().
 */
package com.ixletor.vstb.drm.agent;

import com.obmelia.drmagent.v2.exceptions.MediaRetrievalException;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.net.URL;

/**
 * Acquires the license of a {@link LicenseTask} and has the task check the rights again once the
 * server has answered, so that the outcome (a license installed, or refused) reaches the task's
 * listener.
 */
class LicenseAcquisitionHandler extends PlayReadyDRMLicenseAcquisitionHandler
{
	final LicenseTask task;

	LicenseAcquisitionHandler(LicenseTask task)
	{
		this.task = task;
	}

	@Override
	public void licenseInstalled()
	{
		checkRights();
	}

	@Override
	public void processResponse(URL laURL, MediaRetrievalException mre)
	{
		// The base handling runs first, so the rights are checked only after it has dealt with the
		// server response.
		super.processResponse(laURL, mre);
		checkRights();
	}

	@Override
	protected void error(String message, Exception e)
	{
		super.error(message, e);
		task.reportError(message);
	}

	// Re-evaluates the rights without asking for another license
	private void checkRights()
	{
		try
		{
			task.handleRights(mDRMContent, false);
		}
		catch (Exception e)
		{
			// Routed through error() so the failure is both passed to the base handler and
			// reported to the task.
			error(e.getMessage(), e);
		}
	}
}
