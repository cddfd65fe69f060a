/*
 * Supplies the detail pager with one RCMessageFragment per notification, giving each page its
 * index and taking the page count from the notification service.
 */
package com.prilano.zeus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

class RCMessagePagerAdapter extends FragmentStatePagerAdapter {

    private RCNotificationService mService;

    public RCMessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must be called before the adapter is attached to a pager, because getCount dereferences the
     * service without a null check.
     */
    public void setNotificationService(RCNotificationService service) {
        mService = service;
    }

    @Override
    public Fragment getItem(int position) {
        RCMessageFragment f = new RCMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(RCMessageFragment.KEY_PAGE, position);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getCount() {
        return mService.getCount();
    }
}
