/*
 * Describes a modal notification to the code that shows it: title, message, a button count with a
 * label per index, and a callback reporting the clicked button index.
 */
package com.prilano.zeus;

interface RCModalNotificationListener {
    /*
     * called when a modal notification button is clicked.
     */
    void onButtonClicked(int buttonIndex);

    /*
     * Return the number of buttons
     */
    int getNumButtons();

    /*
     * Return the button label
     */
    String getButtonLabel(int buttonIndex);

    /*
     * Return the message
     */
    String getMessage();

    /*
     * Return the title
     */
    String getTitle();
}
