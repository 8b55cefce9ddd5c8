/*
 * Tells the game that the ads SDK has finished starting up.
 */
package com.sytera.admob.sdk.callbacks;

/**
 * Implemented by the Unity game and handed to AVAdMobManager.
 */
public interface ManagerCallbacks {
    void OnInitialised();
}
