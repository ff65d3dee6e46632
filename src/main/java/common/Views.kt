package common

import android.view.View

/** A view whose input method manager TaskDispatcher kind 4 looks up. */
class ViewRef(val view: View)

/** A view that TaskDispatcher kind 5 opens a plain input connection on. */
class InputTarget(val view: View)
