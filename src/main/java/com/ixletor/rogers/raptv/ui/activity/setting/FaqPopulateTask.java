/*
 * Runnable that fills the FAQ screen from a list of FaqObject items. Each item adds a question
 * TextView and an answer TextView to faq_container. After all rows are added, it hides the loading
 * indicator and shows the container. It touches views, so it must run on the UI thread.
 */
package com.ixletor.rogers.raptv.ui.activity.setting;

import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletor.rodo.R;
import com.ixletor.rogers.raptv.application.service.model.FaqResponse.FaqObject;

import java.util.Iterator;
import java.util.List;

final class FaqPopulateTask implements Runnable {
   final FaqActivity activity;
   final List faqItems;

   FaqPopulateTask(FaqActivity activity, List faqItems) {
      this.activity = activity;
      this.faqItems = faqItems;
   }

   @Override
   public final void run() {
      LinearLayout container = (LinearLayout)this.activity.findViewById(R.id.faq_container);
      Iterator iterator = this.faqItems.iterator();

      // A null question or answer skips only that view. An item with both null adds nothing, and
      // an empty list still shows an empty container.
      while(iterator.hasNext()) {
         FaqObject item = (FaqObject)iterator.next();
         TextView textView = new TextView(this.activity);
         String text;
         if(item.getQuestion() != null) {
            text = item.getQuestion();
            textView.setText(Html.fromHtml(text));
            textView.setTextColor(-1);
            textView.setPadding(5, 10, 5, 2);
            container.addView(textView);
         }

         if(item.getAnswer() != null) {
            // A new TextView is needed because the one created above may already be attached to
            // the container.
            textView = new TextView(this.activity);
            text = item.getAnswer();
            textView.setText(Html.fromHtml(text));
            textView.setTextColor(-7829368);
            textView.setPadding(5, 2, 5, 10);
            container.addView(textView);
         }
      }

      this.activity.getHelper().showLoading(false);
      // 0 is View.VISIBLE, so the container appears only once every row is in place.
      container.setVisibility(0);
   }
}
