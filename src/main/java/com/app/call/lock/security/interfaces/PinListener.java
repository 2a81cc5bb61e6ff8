/*
 * Callbacks reporting a finished PIN, each length change, and emptying.
 */
package com.app.call.lock.security.interfaces;

public interface PinListener {
    void onCompleted(String pin);

    void onPinLengthChanged(int lengthPin, String currentPin);

    void onEmpty();
}
