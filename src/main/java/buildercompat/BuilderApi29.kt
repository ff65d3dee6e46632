/*
 * Sets a builder's API 29 bubble metadata and locus id to null, and returns the same builder so
 * calls chain.
 */
package buildercompat

import android.app.Notification

/** The API 29 settings, as a fresh notification has them. */
object BuilderApi29 {
    @JvmStatic
    fun applyBubble(builder: Notification.Builder): Notification.Builder = builder.setBubbleMetadata(null)

    @JvmStatic
    fun applyContentType(builder: Notification.Builder): Notification.Builder = builder.setLocusId(null)
}
