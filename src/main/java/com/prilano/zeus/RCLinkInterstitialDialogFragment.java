/*
 * Builds a dialog that advertises a linked app, showing a banner image, the app name and
 * description in French when the device language is French and English otherwise, and one button
 * that opens the app if it is installed or its store page if not. The caller must pass the link
 * through setLink before the dialog is built. When the dialog is recreated, onCreateDialog
 * rebuilds a link from the bundle fields that onSaveInstanceState wrote. It also reuses the saved
 * bitmap, because the interstitial image list itself is not saved.
 */
package com.prilano.zeus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class RCLinkInterstitialDialogFragment extends DialogFragment {

	public static final String KEY_IMAGE = "ittimage";
	public static final String KEY_APPNAME_EN = "ittappnameEn";
	public static final String KEY_APPNAME_FR = "ittappnameFr";
	public static final String KEY_DESCRIPTION_EN = "ittdescriptionEn";
	public static final String KEY_DESCRIPTION_FR = "ittdescriptionFr";
	public static final String KEY_URL = "itturi";
	
	/**
	 * Banner chosen on the first build and saved with the instance state, so the same image shows
	 * again after recreation.
	 */
	private Bitmap mImage;
	
	private RCLink mLink;

	/**
	 * Must be called before the dialog is shown; otherwise only saved state can supply the link.
	 */
	public void setLink(RCLink link) {
		mLink = link;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// preferred lang
		RCLanguage lang = RCLanguage.English;
		Locale current = Locale.getDefault();
		if (current.getLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
			lang = RCLanguage.French;
		}

		// create a builder
		Context context = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// create inflator
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(RCResource.getLayoutID(getActivity(), "rc_link_interstitial_dialog"), null);

		builder.setView(v);

		// With no link set and no saved state, the inflated layout is returned with none of its
		// fields filled in.
		if (mLink == null) {
			if (savedInstanceState == null) return builder.create();

			mImage = savedInstanceState.getParcelable(KEY_IMAGE);
			mLink = new RCLink();
			mLink.setAppName(RCLanguage.English, savedInstanceState.getString(KEY_APPNAME_EN));
			mLink.setAppName(RCLanguage.French, savedInstanceState.getString(KEY_APPNAME_FR));
			mLink.setDescription(RCLanguage.English, savedInstanceState.getString(KEY_DESCRIPTION_EN));
			mLink.setDescription(RCLanguage.French, savedInstanceState.getString(KEY_DESCRIPTION_FR));
			mLink.setURLString(savedInstanceState.getString(KEY_URL));
		}
		
		// fill value for interstitial
		ImageView bannerView = (ImageView) v.findViewById(RCResource.getID(getActivity(), "rc_li_banner"));
		if (mImage != null) {
			bannerView.setImageBitmap(mImage);
			bannerView.setVisibility(View.VISIBLE);
		} else {
			// Uses the first interstitial that has a bitmap for the chosen language. If images
			// exist but none has one for that language, the banner keeps its layout visibility.
			List<RCImage> interstitials = mLink.getInterstitialImages();
			if (interstitials.size() > 0) {
				for (RCImage itt : interstitials) {
					Bitmap img = itt.getImage(lang);
					if (img != null) {
						mImage = img;
						bannerView.setImageBitmap(img);
						bannerView.setVisibility(View.VISIBLE);
						break;
					}
				}
			} else {
				bannerView.setVisibility(View.GONE);
			}			
		}

		TextView title = (TextView) v.findViewById(RCResource.getID(getActivity(), "rc_li_title"));
		String titleText = mLink.getAppName(lang);
		// Only a missing French name falls back to English; a missing English name stays null.
		if (titleText == null && lang == RCLanguage.French) {
			titleText = mLink.getAppName(RCLanguage.English);
		}
		title.setText(titleText);
		
		TextView description = (TextView) v.findViewById(RCResource.getID(getActivity(), "rc_li_description"));
		description.setText(mLink.getDescription(lang));

		Button appstoreButton = (Button) v.findViewById(RCResource.getID(getActivity(), "rc_li_appstore_button"));
		// The label is fixed when the dialog is built, but the click handler checks installation
		// again, so the button still acts correctly if the app is installed or removed while the
		// dialog is open.
		if (RCLinkManager.isLinkInstalled(context, mLink)) {
			appstoreButton.setText(RCResource.getStringID(context, "rc_open_the_app"));
		} else {
			appstoreButton.setText(RCResource.getStringID(context, "rc_goto_app_store"));
		}
		appstoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RCLinkManager.isLinkInstalled(v.getContext(), mLink)) {
					RCLinkManager.launchLink(v.getContext(), mLink, null);
				} else {
					RCLinkManager.launchAppStore(v.getContext(), mLink);
				}
			}
		});

		AlertDialog dialog = builder.create();
		// 10 is GINGERBREAD_MR1
		if (Build.VERSION.SDK_INT <= 10)  {
		    // Sets zero spacing around the custom view on these older releases.
		    dialog.setView(v, 0, 0, 0, 0);
		}
		
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		// Nothing is saved until a link exists. The URL key is written only when the link has a
		// URL, so on restore getString returns null for it.
		if (mLink != null) {
			outState.putParcelable(KEY_IMAGE, mImage);
			outState.putString(KEY_APPNAME_EN, mLink.getAppName(RCLanguage.English));
			outState.putString(KEY_APPNAME_FR, mLink.getAppName(RCLanguage.French));
			outState.putString(KEY_DESCRIPTION_EN, mLink.getDescription(RCLanguage.English));
			outState.putString(KEY_DESCRIPTION_FR, mLink.getDescription(RCLanguage.French));
			Uri linkUri = mLink.getURL();
			if (linkUri != null) {
				outState.putString(KEY_URL, linkUri.toString());
			}
		}
	}
}
