/*
 * Collects the settings for an error alert through chained setters. build() turns them into a
 * title and message, reports the error to EventReporter and shows the alert when the context
 * allows. The message falls back to a general error text and gains the server's own text in debug
 * mode. When the failure looks like a lost connection, a no-network title and text replace it. The
 * result is null when nothing was shown.
 */
package com.ixletor.rogers.raptv.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.reporting.EventReporter;
import com.ixletor.rogers.raptv.application.reporting.PageViewEvent;
import com.ixletor.rogers.raptv.application.service.openvideo.EntitlementErrorAction;
import com.ixletor.rogers.raptv.application.service.openvideo.OpenVideoResult;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.ixletor.rogers.raptv.model.BaseContent;
import com.ixletor.vstb.exposed.model.QPError;

import org.apache.commons.lang3.StringUtils;

public final class ErrorDialogBuilder
{
	private final Context context;
	/**
	 * Gives a cancelling button by default; -1 leaves the negative button out.
	 */
	private int negativeLabel = R.string.button_ok;
	private String message;
	private BaseContent content;
	private DialogInterface.OnCancelListener cancelListener;
	private DialogInterface.OnClickListener positiveListener;
	private OpenVideoResult serverError;
	/**
	 * -1 means no positive button; setPositiveButton sets it together with positiveListener.
	 */
	private int positiveLabel = -1;
	/**
	 * -1 leaves the alert untitled unless the offline case supplies a title.
	 */
	private int titleResId = -1;
	private boolean cancelable = true;
	private QPError error;
	private PageViewEvent pageEvent;
	
	public ErrorDialogBuilder( final Context context )
	{
		this.context = context;
	}

	public ErrorDialogBuilder setContent( final BaseContent content )
	{
		this.content = content;
		return this;
	}
	
	public ErrorDialogBuilder setCancelListener( final DialogInterface.OnCancelListener cancelListener )
	{
		this.cancelListener = cancelListener;
		return this;
	}

	public ErrorDialogBuilder setNegativeLabel( final int negativeLabel )
	{
		this.negativeLabel = negativeLabel;
		return this;
	}
	
	public ErrorDialogBuilder setMessage( final String message )
	{
		this.message = message;
		return this;
	}
	
	public ErrorDialogBuilder setServerError( final OpenVideoResult serverError )
	{
		this.serverError = serverError;
		return this;
	}

	public ErrorDialogBuilder setErrorAction( final EntitlementErrorAction errorAction )
	{
		// Keeps only the entitlement action's OpenVideoResult.
		return setServerError( errorAction.getResult() );
	}

	public ErrorDialogBuilder setError( final QPError error )
	{
		this.error = error;
		return this;
	}
	
	public ErrorDialogBuilder setPositiveButton( final int positiveLabel, final DialogInterface.OnClickListener positiveListener )
	{
		this.positiveLabel = positiveLabel;
		this.positiveListener = positiveListener;
		return this;
	}
	
	public ErrorDialogBuilder setPageEvent(final PageViewEvent event)
	{
		this.pageEvent = event;
		return this;
	}
	
	public ErrorDialogBuilder setLoginFailedTitle()
	{
		this.titleResId = R.string.login_failed;
		return this;
	}

	public ErrorDialogBuilder setNotCancelable()
	{
		this.cancelable = false;
		return this;
	}
	
	public final Dialog build()
	{
		String title = null;
		Dialog dialog = null;
		
		if ( this.titleResId != -1 )
		{
			title = context.getString( this.titleResId );
		}

		String errorMessage = null;
		
		if ( !StringUtils.isEmpty( message ) )
		{
			errorMessage = message;
		}
		else
		{
			errorMessage = context.getString( R.string.label_general_error );
		}
		// serverError wins over error when both are set, and the detail is appended only in debug
		// mode.
		if ( ( serverError != null ) && AppConfiguration.getInstance().getDefaultConfiguration().isDebugMode() )
		{
			errorMessage += "\n\nServer error (internal builds only):\n" + serverError.getErrorMessage();
		} 
		else if ( ( error != null ) && AppConfiguration.getInstance().getDefaultConfiguration().isDebugMode() )
		{
			errorMessage += "\n\nServer error (internal builds only):\n" + error.getErrorMessage();
		}
		
		// For example, a QPError with code GENERAL_NETWORK_TIMEOUT and no serverError makes
		// isOffline true. The title then becomes no_network_title, and the message, including any
		// debug detail, is swapped for no_network_message.
		boolean isOffline = ( ( ( serverError != null ) && serverError.isOffline() ) ||
							( ( error != null ) && ( ( error.getErrorCode() == QPError.GENERAL_NETWORK_TIMEOUT ) || ( error.getErrorCode() == QPError.PL_BUFFERING_TIME_OUT ) ) ) );
		
		if ( isOffline )
		{
			title = context.getString( R.string.no_network_title );
			errorMessage = context.getString( R.string.no_network_message );
		}
		
		String errorCode = null;
		String serverMessage = null;
		// The reported code and server text follow the same preference: serverError first, then
		// error.
		if ( serverError != null )
		{
			errorCode = serverError.getErrorCode();
			serverMessage = serverError.getErrorMessage();
		}
		else if ( error != null )
		{
			errorCode = String.valueOf( error.getErrorCode() );
			serverMessage = error.getErrorMessage();
		}
		// Reporting happens before any context check, so the error is recorded even when no alert
		// is shown. Without a page event, it is logged as TECHNICAL_DIFFICULTIES.
		EventReporter.reportError( errorMessage, errorCode, serverMessage, content, pageEvent != null? pageEvent : PageViewEvent.TECHNICAL_DIFFICULTIES );
		
		if ( context != null )
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder( context );
			builder.setTitle( title );
			builder.setMessage( errorMessage );
			builder.setCancelable( cancelable );
			builder.setOnCancelListener( cancelListener );
			
			if ( this.negativeLabel != -1 )
			{
				builder.setNegativeButton( this.negativeLabel, new CancelOnClickListener( this ) );
			}
			
			// Offline errors drop the positive button even when one was set.
			if ( !isOffline && ( this.positiveLabel != -1 ) && ( this.positiveListener != null ) )
			{
				builder.setPositiveButton( this.positiveLabel, this.positiveListener );
			}

			// The alert is only created for a non-Activity context or for an Activity that is not
			// finishing; otherwise build() returns null.
			if ( ( context != null ) && ( !( context instanceof Activity ) || !( (Activity)context ).isFinishing() ) )
			{
				dialog = builder.create();
				dialog.show();
			}
		}
		
		return dialog;
	}
}
