/*
 * Each time the activity resumes, it starts the launch activity in a new task with a redirect
 * extra set to true, then finishes itself.
 */
package com.ixletor.rodo.activity;

import android.app.Activity;
import android.content.Intent;

import com.ixletor.rogers.raptv.ui.activity.RogersLaunchActivity;

public class StartUpActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();

        // redirect to the launch activity
        Intent intent = new Intent(this, RogersLaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("redirect", true);
        startActivity(intent);
        // Finishing right after starting the launch activity keeps this activity off the back
        // stack.
        finish();
    }
}
