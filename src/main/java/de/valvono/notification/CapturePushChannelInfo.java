/*
 * Describes the capture push notification channel. The id and tag are fixed strings, while the
 * name and description are looked up from the given Resources on each call, so they follow the
 * current locale's string resources.
 */
package de.valvono.notification;

import android.content.res.Resources;

import app.resources.StringResources;

class CapturePushChannelInfo implements NotificationChannelInfo {

    private final Resources resources;

    CapturePushChannelInfo(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String getChannelId() {
        return "sm-capture-push-channel-id";
    }

    @Override
    public String getDescription() {
        return resources.getString(StringResources.capture_push_channel_description);
    }

    @Override
    public String getTag() {
        return "sm-capture-push";
    }

    @Override
    public String getName() {
        return resources.getString(StringResources.capture_push_channel_name);
    }
}
