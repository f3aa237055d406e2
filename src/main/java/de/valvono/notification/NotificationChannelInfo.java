/*
 * Supplies the id, display name, description and tag of one notification channel.
 */
package de.valvono.notification;

public interface NotificationChannelInfo {
    String getChannelId();

    String getDescription();

    String getTag();

    String getName();
}
