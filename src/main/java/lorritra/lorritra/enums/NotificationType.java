package lorritra.lorritra.enums;

/** The kinds of push notification the server sends (NotificationItem maps its "Type" text to one). */
public enum NotificationType {
    APP, MARKETTING, BANNER, DEEPLINK, ROBOCONNECT
}
