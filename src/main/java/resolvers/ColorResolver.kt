/*
 * Decides whether the bars' content is dark from the resources' night mode.
 */
package resolvers

import android.content.res.Configuration
import android.content.res.Resources

/** Whether the resources are in night mode, so the bars' content is dark. */
class ColorResolver : (Resources) -> Boolean {
    override fun invoke(resources: Resources) =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}
