/*
 * On every bind, fills a more-apps row: the app name and icon in a language picked from the app
 * locale, the bottom line hidden, and the button label fixed by the installed flag given at
 * construction. The button's click handling comes from ClickablePreference.
 */
package com.ixletor.rogers.raptv.tabletsettings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.configuration.AppConfiguration;
import com.prilano.zeus.RCImage;
import com.prilano.zeus.RCLanguage;
import com.prilano.zeus.RCLink;

import java.util.Locale;

/**
 * A row of the more-apps screen: the app's icon and name, and an Open or Install button.
 */
final class LinkPreference extends ClickablePreference {
	/**
	 * The app this row is for
	 */
	final RCLink link;
	/**
	 * Whether the app was installed when the row was built
	 */
	final boolean installed;

	LinkPreference(Context context, RCLink link, boolean installed) {
		super(context);
		this.link = link;
		this.installed = installed;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// French names only for Canadian French, falling back to English when there is none.
		RCLanguage language = AppConfiguration.getInstance().getLocale() == Locale.CANADA_FRENCH ? RCLanguage.French : RCLanguage.English;
		String name = link.getAppName(language);
		// The fallback runs both ways: an empty French name is replaced by the English one and an
		// empty English name by the French one, which may itself be empty.
		if (name == null || name.isEmpty()) {
			name = link.getAppName(language == RCLanguage.French ? RCLanguage.English : RCLanguage.French);
		}
		((TextView) view.findViewById(R.id.toptext)).setText(name);
		view.findViewById(R.id.bottomtext).setVisibility(View.GONE);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		RCImage icon = link.getIcon();
		// The icon uses the chosen language with no fallback; a missing icon or image gives the
		// placeholder.
		Bitmap image = icon != null ? icon.getImage(language) : null;
		if (image != null) {
			thumbnail.setImageBitmap(image);
		} else {
			thumbnail.setImageResource(R.drawable.ic_more_app_place_holder);
		}
		((Button) view.findViewById(R.id.action_button)).setText(installed ? R.string.rogers_app_open : R.string.rogers_app_install);
	}
}
