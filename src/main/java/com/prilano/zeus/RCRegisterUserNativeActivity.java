/*
 * Registration screen whose two buttons return fixed JSON strings to the caller under the extra
 * INTENT_RESULT_JSON, without reading any input. Register finishes with result code 5 and an
 * errorCode of "0". Cancel finishes with result code 6 and a cancel action.
 */
package com.prilano.zeus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

class RCRegisterUserNativeActivity extends FragmentActivity {

    public static final String
            INTENT_RESULT_JSON  = "json";
            
    
    /**
     * Back is not overridden, so leaving that way sets no result and the caller gets the framework
     * default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(RCResource.getLayoutID(this, "rc_activity_register_user_native"));
        
        // keep the soft keyboard hidden
        getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );
        
        // setup title
        RCUIUtility.setTitle(this, RCResource.getStringID(this, "rc_register_account"));
            
        // register button
        Button btRegister = (Button)findViewById(RCResource.getID(this, "rc_button_register"));
        btRegister.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // we assume success
                Intent intent = new Intent();
                // The reply is a fixed string and is not built from anything entered on the
                // screen.
                intent.putExtra(INTENT_RESULT_JSON, "{ errorCode: \"0\" }");
                setResult(5, intent);
                finish();
            }
        });

        // cancel button
        Button btCancel = (Button)findViewById(RCResource.getID(this, "rc_button_cancel"));
        btCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                Intent intent = new Intent();
                // Cancel uses its own result code 6, apart from register's 5, and also carries a
                // JSON string.
                intent.putExtra(INTENT_RESULT_JSON, "{ action: \"cancel\" }");
                setResult(6, intent);
                finish();
            }
        });
    }

}
