/*
 * Builder helpers that return the builder they receive so calls chain; apply sets the remote input
 * history to null.
 */
package notifications

import android.app.Notification

object BuilderExtras {
    /** The API 24 extras that a fresh notification has: no remote input history. */
    @JvmStatic
    fun apply(builder: Notification.Builder): Notification.Builder = builder.setRemoteInputHistory(null as Array<CharSequence>?)
}

object NotificationBuilders {
    /** The builder to build the notification with. */
    @JvmStatic
    fun wrap(builder: Notification.Builder) = builder
}
