/*
 * Callback pair: onDisplayed fires on showing, onRemoved on removal.
 */
package com.pelsalor.toast;

public interface LifecycleCallback {
    void onDisplayed();
    void onRemoved();
}
