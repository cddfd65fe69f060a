/*
 * Shows the notification inbox. It builds an RCNotification from the launching intent's JSON extra
 * and fills the list once the notification service reports a connection. The user can mark items
 * and then delete the marked ones from the options menu. The service link follows the visible
 * lifetime, connecting in onStart and disconnecting in onStop. A counter of marked items, changed
 * through updatePendingDelete, drives a banner showing how many deletions are pending, and
 * launchDetailView opens the paged detail screen at a chosen index.
 */
package com.prilano.zeus;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class RCMessageCenterActivity extends FragmentActivity {

    ActionBar mActionBar;
    View mNotificationView;
    TextView mNotificationText;
    RCSuperMenu mSuperMenu;
    RCNotification mNotification;
    ListView mNotificationListView;
    RCNotificationArrayAdapter mNotificationAdapter;
    ArrayList<RCNotificationItem> mNotificationList;
    /**
     * Number of items currently marked for deletion. It changes only through updatePendingDelete
     * and is reset to zero when the list is built and after a delete; the banner is shown only
     * while it is above zero.
     */
    private int mNumPendingDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(RCResource.getLayoutID(this, "rc_activity_message_center"));

        // setup super menu
        RCSuperMenuListener superMenuListener =
                RCLibManager.getInstance().getSuperMenuListener();
        if (superMenuListener != null) {
            mSuperMenu = new RCSuperMenu(this, superMenuListener);
        }

        mNotification = new RCNotification(this, getIntent().getStringExtra("zeus.intent.json"));
        mNotificationListView = (ListView) findViewById(
                RCResource.getID(this, "rc_notification_list"));
        mNotificationView = findViewById(
                RCResource.getID(this, "rc_delete_notification"));
        mNotificationText = (TextView) findViewById(
                RCResource.getID(this, "rc_msg_center_text_deleted"));
        mNumPendingDelete = 0;
        // Called once here with the counter at zero, so the banner starts hidden.
        updateNotification();

        // The listener is attached here, before onStart calls connect, so the connection callback
        // cannot arrive with no listener in place.
        mNotification.setListener(new RCNotificationListener() {

            @Override
            public void onNotificationReceived(RCNotificationItem n) {
            }

            @Override
            public void onNotificationServiceConnected() {
                // The adapter null check builds the list only on the first connection;
                // reconnecting after onStop and onStart keeps the existing adapter and list.
                if (mNotificationListView != null &&
                    mNotificationAdapter == null)
                {
                    mNotificationList = mNotification.getAllNotifications();
                    mNotificationAdapter = new RCNotificationArrayAdapter(
                            RCMessageCenterActivity.this,
                            RCResource.getLayoutID(RCMessageCenterActivity.this,
                                    "rc_notification_list_item"),
                            mNotificationList);
                    mNotificationListView.setAdapter(mNotificationAdapter);
                    mNumPendingDelete = 0;
                }
            }

        });
    }

    public void onSuperMenuToggle(View view) {
        // Does nothing when no super-menu listener was registered in onCreate or when the menu is
        // already open.
        if (mSuperMenu != null && mSuperMenu.isOpened() == false) {
            mSuperMenu.open();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // connect notification service
        mNotification.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // disconnect notification service
        mNotification.disconnect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(RCResource.getMenuID(this, "rc_message_center_menu_item"),
                menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == RCResource.getID(this, "rc_action_msgcenter_delete")) {
            if (mNotificationList != null) {
                // Iterates a copy so the loop keeps working even if deleteNotification removes
                // entries from mNotificationList, which also backs the adapter.
                for (RCNotificationItem n : new ArrayList<RCNotificationItem>(mNotificationList)) {
                    if (n.isPendingDelete())
                        mNotification.deleteNotification(n);
                }
                mNotificationAdapter.notifyDataSetChanged();
            }
            // The counter is cleared after deleting, even when the list was never loaded, and the
            // refresh then hides the banner.
            mNumPendingDelete = 0;
            updateNotification();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marking an item should pass true and unmarking should pass false. Every call refreshes the
     * banner, so after three marks the text reads "3" followed by the rc_deleted string.
     */
    public void updatePendingDelete(boolean bIncrease) {
        if (bIncrease)
            ++mNumPendingDelete;
        else
            --mNumPendingDelete;
        updateNotification();
    }

    private void updateNotification() {
        if (mNumPendingDelete > 0) {
            mNotificationView.setVisibility(View.VISIBLE);
            mNotificationText.setText(mNumPendingDelete +
                    getResources().getString(
                            RCResource.getStringID(this, "rc_deleted")
                            ));
        } else {
            mNotificationView.setVisibility(View.GONE);
        }
    }

    /**
     * The position is the index into the list as shown; the detail screen looks up the same index
     * through the notification service.
     */
    public void launchDetailView(int position) {
        Intent intent = new Intent(this, RCMessageDetailedViewActivity.class);
        intent.putExtra(RCMessageDetailedViewActivity.EXTRA_POSITION, position);
        startActivity(intent);
    }
}
