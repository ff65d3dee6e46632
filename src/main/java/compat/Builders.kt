/*
 * Sets notification builder fields to fixed values through API 26 and API 23 methods. Each
 * function applies one setter and returns the same builder, so the calls chain in any order.
 * create and applyChannelId read channelId at call time, so they get whatever register last
 * stored, or null before any register or after prepare.
 */
package compat

import android.app.Notification
import android.content.Context
import android.graphics.drawable.Icon
import notifications.channelId

/** The API 26 settings of a notification on the registered channel, as a fresh notification has them. */
object ChannelBuilderApi26 {
    @JvmStatic
    fun create(context: Context) = Notification.Builder(context, channelId)

    @JvmStatic
    fun applyGroupSettings(builder: Notification.Builder): Notification.Builder =
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL)

    @JvmStatic
    fun applyChannelId(builder: Notification.Builder): Notification.Builder = builder.setChannelId(channelId)

    @JvmStatic
    fun applyImportance(builder: Notification.Builder): Notification.Builder =
        builder.setPriority(Notification.PRIORITY_DEFAULT)

    @JvmStatic
    fun applyBadge(builder: Notification.Builder): Notification.Builder =
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE)

    @JvmStatic
    fun applyTimeout(builder: Notification.Builder): Notification.Builder = builder.setTimeoutAfter(0)
}

object BuilderApi23 {
    /** No large icon, through the Icon overload of API 23. */
    @JvmStatic
    fun applyLargeIcon(builder: Notification.Builder): Notification.Builder = builder.setLargeIcon(null as Icon?)
}
