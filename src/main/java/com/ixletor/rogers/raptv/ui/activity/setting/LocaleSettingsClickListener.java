/*
 * Click listener that opens the system language settings by starting the
 * android.settings.LOCALE_SETTINGS intent from its LanguageSettings instance.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.content.Intent;
import android.view.View;

final class LocaleSettingsClickListener implements View.OnClickListener {
   final LanguageSettings settings;

   LocaleSettingsClickListener(LanguageSettings settings) {
      this.settings = settings;
   }

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent("android.settings.LOCALE_SETTINGS");
      this.settings.startActivity(intent);
   }
}
