/*
 * Keeps the id of the registered notification channel in a file-level property that only this file
 * can set. The calls go in the order prepare, createChannel, register, then builder. builder reads
 * channelId when it is called, so a builder made before register, or after prepare, gets a null
 * channel id.
 */
@file:JvmName("NotificationHelper")

package notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** The channel that the overlay service's notifications go to, once registered. */
var channelId: String? = null
    private set

/** Forgets the registered channel while it is created again. */
fun prepare() {
    channelId = null
}

/** The overlay service's channel: quiet, as the notification only says the filter runs. */
fun createChannel() =
    NotificationChannel("TelvaVelServiceChannel", "TelvaVelServiceChannel", NotificationManager.IMPORTANCE_LOW)

fun register(channel: NotificationChannel) {
    // Only the id is kept, and a later register replaces it.
    channelId = channel.id
}

/** A builder for a notification on the registered channel. */
fun builder(context: Context) = Notification.Builder(context, channelId)
