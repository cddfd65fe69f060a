package com.prilano.zeus;

/**
 * Listener interface between host UI and dialog box.
 */
interface RCDialogListener {

    /**
     * Returns title of the dialog.
     * 
     * @return Resource ID of the dialog string.
     */
    public int getTitle();

    /**
     * Returns message of the dialog.
     * 
     * @return Resource ID of the message string.
     */
    public int getMessage();

    /**
     * Returns number of buttons.
     * <p>
     * {@link #getButtonLabel(int)} will be called for each button shown to retrieve the button labels.
     * 
     * @return Number of buttons on the dialog
     */
    public int getNumButtons();
    

    /**
     * Returns the label of a given button.
     * 
     * @param buttonID
     *            Button ID.
     * @return Resource ID of the button label string.
     */
    public int getButtonLabel(int buttonID);

    /**
     * A callback called when the given button is pressed.
     * 
     * @param buttonID
     *            Button ID.
     */
    public void onButtonClicked(int buttonID);
}
