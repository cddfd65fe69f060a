/*
 * Renders one detail page. It reads its page index from the arguments set by
 * RCMessagePagerAdapter, asks the host activity's notification service for that notification and
 * shows its title, a blank line and its text.
 */
package com.prilano.zeus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RCMessageFragment extends Fragment {

    public static final String KEY_PAGE = "page";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        int position = args.getInt(KEY_PAGE, 0);

        View v = inflater.inflate(RCResource.getLayoutID(getActivity(),
                "rc_notification_detail_view_fragment"),
                container, false);
        TextView mMessage = (TextView) v.findViewById(
                RCResource.getID(getActivity(), "rc_notification_detail_text"));
        // The cast means this fragment works only inside RCMessageDetailedViewActivity. When the
        // service is not yet bound or the index finds nothing, the view keeps its layout text.
        RCNotificationService service =
                ((RCMessageDetailedViewActivity)getActivity()).getNotificationService();
        if (service != null) {
            RCNotificationItem n = service.getNotification(position);
            if (n != null)
                mMessage.setText(n.getTitle() + "\n\n" + n.getText());
        }
        return v;
    }
}
