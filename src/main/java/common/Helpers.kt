package common

import android.content.ComponentCallbacks
import okio.Source
import okio.buffer
import org.koin.android.ext.android.getKoinScope

/**
 * The Koin scope of an Android component, and a buffered Okio source.
 */
object Helpers {
    fun scopeOf(component: ComponentCallbacks) = component.getKoinScope()

    fun buffer(source: Source) = source.buffer()
}
