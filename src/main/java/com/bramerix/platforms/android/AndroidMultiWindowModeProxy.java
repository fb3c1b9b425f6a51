package com.bramerix.platforms.android;

/**
 * Receives the Multi-Window mode changes found by AndroidMultiWindowMode.refresh.
 */
public interface AndroidMultiWindowModeProxy
{
    void OnMultiWindowModeActivated();

    void OnMultiWindowModeDeactivated();
}
