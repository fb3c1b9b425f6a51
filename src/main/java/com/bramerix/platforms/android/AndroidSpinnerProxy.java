package com.bramerix.platforms.android;

/**
 * Asked to hide the spinner when the back key is pressed.
 */
public interface AndroidSpinnerProxy
{
    void Hide();
}
