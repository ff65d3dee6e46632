/*
 * Sets the given window parameters in place; JvmName makes Java callers see WindowParamsApi28.
 */
@file:JvmName("WindowParamsApi28")

package windowparams

import android.view.WindowManager.LayoutParams

/** Lets the overlay cover the short edges' cut-outs too (API 28+). */
fun applyCutoutMode(params: LayoutParams) {
    params.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
}
