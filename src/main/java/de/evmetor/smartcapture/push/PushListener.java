/*
 * Callback contract for receiving dispatched push messages and new device push tokens.
 */
package de.evmetor.smartcapture.push;

public interface PushListener {

    void onPushMessage(SmartPushMessage message);

    void onPushToken(String token);
}
