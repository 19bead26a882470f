package com.mimevex.hi.magneto.widgets.crouton;

/**
 * Notified when a crouton's view appears and again when it is removed.
 */
public interface LifecycleCallback {
    /**
     * Called when the View has been removed.
     */
    public void onRemoved();


    /**
     * Called when the View has become visible because of a crouton is displayed.
     */
    public void onDisplayed();
}
