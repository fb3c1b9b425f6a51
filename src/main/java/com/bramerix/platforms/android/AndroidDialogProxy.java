package com.bramerix.platforms.android;

/**
 * Receives the button pressed in an AndroidDialog, or -1 for a dismissal without a button.
 */
public interface AndroidDialogProxy
{
    void OnButtonPressed(int aButton);
}
