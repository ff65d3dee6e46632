/*
 * Holds one shared wrap-content LayoutParams; its fields can change, so a change reaches every
 * user of DEFAULT.
 */
package layoutparams

import android.view.ViewGroup.LayoutParams

object LayoutParamsHolder {
    @JvmField val DEFAULT = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
}
