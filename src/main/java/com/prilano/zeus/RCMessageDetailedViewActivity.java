/*
 * Shows one notification per page in a swipeable pager, starting at the position passed by the
 * message center. It binds to RCNotificationService while started. It builds the pager adapter
 * only once the binding delivers the service, since the adapter's page count comes from that
 * service. Pages created by the adapter reach the service through getNotificationService.
 */
package com.prilano.zeus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class RCMessageDetailedViewActivity extends FragmentActivity {

    public static final String EXTRA_POSITION = "position";

    ViewPager mViewPager;
    int mPosition;

    /* notification service */
    private RCNotificationService mService;
    /**
     * Set only in onServiceConnected and cleared on disconnect or unbind, so onStop unbinds only
     * after a connection was delivered.
     */
    private boolean mbBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                RCResource.getLayoutID(this, "rc_activity_message_detailed_view"));

        // Defaults to page zero when the intent carries no position.
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);

        mViewPager = (ViewPager) findViewById(
                RCResource.getID(this, "rc_notification_view_pager"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // bind to service
        Intent intent = new Intent(this, RCNotificationService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, so the connection
        // callback arrives without a separate start call.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unbind from service
        if (mbBound) {
            unbindService(mConnection);
            mbBound = false;
        }
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // bound to RCNotificationService
            RCNotificationService.LocalBinder binder =
                    (RCNotificationService.LocalBinder) service;
            mService = binder.getService();

            RCLog.logPrivate("zeus.log.notification", "notification service connected");

            // setup view pager
            RCMessagePagerAdapter pagerAdapter = new RCMessagePagerAdapter(getSupportFragmentManager());
            pagerAdapter.setNotificationService(mService);
            mViewPager.setAdapter(pagerAdapter);
            // Set after setAdapter so the pager already has pages to select from.
            mViewPager.setCurrentItem(mPosition);

            mbBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mbBound = false;
            RCLog.logPrivate("zeus.log.notification",
                    "notification service disconnected");
        }
    };

    /**
     * Returns null until the first connection is delivered, and pages must handle that case.
     */
    public RCNotificationService getNotificationService() {
        return mService;
    }
}
