/*
 * Compound view that inflates a password edit box together with a strength meter and keeps the
 * meter in step with typing. Every text change, and every click on the field, goes through
 * displayStrength. That method reveals the meter on the first non-empty text; after that it scores
 * the password with calculateStrength and maps the bar's level to a weak, good or strong label. An
 * optional outside listener receives each text change after the meter has been updated.
 */
package com.prilano.zeus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Password box has an edit box for password entering, and a secure meter 
 * to show the strength of the password.  
 * <p/>
 * When the edit box is empty, the strength section is hidden.  Only when 
 * user starts typing, we show the password strength.
 * 
 */
class RCPasswordBox extends LinearLayout {

    ViewGroup                   mStrengthView;
    RCStrengthBar               mStrength;
    TextView                    mStrengthText;
    RCEditBox                   mPassword;
    RCTextChangeListener        mTextChangeListener;
    /**
     * Set once the meter has been revealed and never cleared, so the meter stays visible even
     * after the field is emptied again.
     */
    boolean                     mbInstructionShown = false;

    /**
     * @param context  context
     */
    public RCPasswordBox(Context context) {
        super(context);
        init();
    }
    
    /**
     * @param context   context
     * @param attrs     attributes
     */
    public RCPasswordBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * initialization
     * - get layout for the password box
     * - finds its subviews
     */
    protected void init() {
        
        // get context
        Context c = getContext();
        
        // inflate layout into main view
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this LinearLayout itself, so the subviews found below are children of this
        // view.
        inflater.inflate(RCResource.getLayoutID(c, "rc_layout_passwordbox"), this, true);
        
        // get its subviews
        mStrengthView = (ViewGroup)findViewById(RCResource.getID(c, "rc_password_strength_view"));
        mStrength = (RCStrengthBar)findViewById(RCResource.getID(c, "rc_password_strength_bar"));
        mStrengthText = (TextView)findViewById(RCResource.getID(c, "rc_password_strength_text"));
        
        // setup password edit box
        mPassword = (RCEditBox)findViewById(RCResource.getID(c, "rc_password"));
        mPassword.setHint(RCResource.getStringID(c, "rc_enter_password"));
        mPassword.setType(RCEditBoxType.Password);
        mPassword.setOnClickListener(new OnClickListener(){
            
            @Override public void onClick(View view) {
                displayStrength();
            }
        });
        // Updates the meter before forwarding, so an outside listener sees the box in its new
        // state; with no listener set, the event stops here.
        mPassword.setTextChangeListener(new RCTextChangeListener(){
            @Override public void onTextChange(String szNewValue) {
                displayStrength();
                if (mTextChangeListener != null)
                    mTextChangeListener.onTextChange(szNewValue);
            }
        });
    }
    
    /**
     * check if the password edit box is empty
     * @return  true if password is empty, false otherwise
     */
    public boolean isEmpty() {
        
        return mPassword.isEmpty();
    }
    
    /**
     * get password
     * @return  password in the field
     */
    public String getText() {
        
        return mPassword.getText().toString();
    }
    
    /**
     * set text change listener.  Delegate the event from this class's password edit box.
     * 
     * @param textChangeListener    the text change listener.
     */
    public void setTextChangeListener(RCTextChangeListener textChangeListener) {
        
        // Replaces any earlier listener; passing null stops forwarding.
        mTextChangeListener = textChangeListener;
    }
    
    /**
     * get password edit box.
     * @return password edit box
     */
    public RCEditBox getPasswordEditBox() {
        
        return mPassword;
    }
    
    /**
     * update password strength display
     */
    protected void displayStrength() {
        
        String passwd = mPassword.getText();
        
        // if we haven't shown instruction yet and passwd is not empty, we show instruction
        if (!mbInstructionShown) {
            
            // The first non-empty text only reveals the meter at zero strength, and scoring starts
            // with the next change. For example, typing "a" shows an empty bar; typing "ab" then
            // scores it, which gives 0 because it is under 7 characters.
            if (!passwd.isEmpty()) {
                mStrengthView.setVisibility(View.VISIBLE);
                mbInstructionShown = true;
                mStrength.setStrength(0);
            }
        }
        // we've been showing instruction, simply set the strength
        else
            setStrength(calculateStrength(passwd));
    }
    
    /**
     * set displayed password strength on the strength bar
     * @param strength  password strength in 0.0-1.0 range
     */
    protected void setStrength(float strength) {
        
        System.out.println("Strength is " + strength);
            
        // set strengh
        int level = mStrength.setStrength(strength);
        // The bar turns the 0.0 to 1.0 strength into a level: 0, 1 and 2 pick weak, good and
        // strong, and any other level falls back to weak.
        switch(level) {
        case 0: mStrengthText.setText(RCResource.getStringID(getContext(), "rc_weak"));break;
        case 1: mStrengthText.setText(RCResource.getStringID(getContext(), "rc_good"));break;
        case 2: mStrengthText.setText(RCResource.getStringID(getContext(), "rc_strong"));break;
        default: mStrengthText.setText(RCResource.getStringID(getContext(), "rc_weak"));break;
        }
    }
    
    /**
     * calculates password strength
     * <p/>
     * This version uses the following rule:
     * - start from 0
     * - password less than 7 chars, 0 point
     * - password from 9 to 11 chars, 1 point
     * - password from 12 to 14 chars, 3 points
     * - password of 15 chars or more, 5 points
     * - at least 2 digits, 2 points
     * - at least 2 upper case, 2 points
     * - at least 2 lower case, 1 point
     * final/10 = strength
     * 
     * @param passwd    password string
     * @return  strength in float (0.0-1.0)
     */
    protected float calculateStrength(String passwd) {
        
        // Anything under 7 characters returns 0 at once. Otherwise length gives 1 point from 9
        // characters, 3 from 12 and 5 from 15. Two or more digits add 2, two or more upper case
        // add 2, and two or more lower case add 1, for at most 10 points. Lengths 7 and 8 earn no
        // length points.
        int numPoints   = 0,
            numUpper    = 0,
            numLower    = 0,
            numDigit    = 0;
        
        // get length
        int length = passwd.length();
        
        // too short?
        if (length < 7)
            return 0;
        
        // calculate number upper case, lower case and numbers
        for (int i = 0; i < length; i++) {
            
            // Each character counts in at most one class; symbols and spaces count in none.
            char c = passwd.charAt(i);
            if (Character.isDigit(c))
                numDigit++;
            else if (Character.isUpperCase(c))
                numUpper++;
            else if (Character.isLowerCase(c))
                numLower++;
        }
        
        // calculates points
        
        if (length >= 9)
            numPoints += 1;
        
        if (length >= 12)
            numPoints += 2;
        
        if (length >= 15)
            numPoints += 2;
        
        if (numDigit >= 2)
            numPoints += 2;
        
        if (numUpper >= 2)
            numPoints += 2;
        
        if (numLower >= 2)
            numPoints += 1;
        
        // return final/10 to make strength
        float strength = numPoints / 10.0f;
        System.out.println("Strenght is " + strength);
        // Example: "Abcdefgh12" has length 10 for 1 point, two digits for 2, one upper case for 0
        // and seven lower case for 1. That is 4 points, which gives 0.4.
        return strength;
    }
    
}
