/*
 * Styles the activity window edge-to-edge, then shows a Compose UI in it. The system bar styler
 * comes from the shared WindowStyles.systemBarStyler, or is picked by SDK level when that field is
 * null. The styler receives the bar colour ranges and dark flags and then adjusts the window
 * layout. The Compose content goes into a ComposeView that already sits first in the content
 * frame. If there is none, it goes into a new ComposeView that is set as the content view after
 * the decor view gets lifecycle, ViewModel store and saved-state owners.
 */
package telvavel.screendimmer.bluelightfilter;

import activity.ColorRange;
import activity.Colors;
import activity.EdgeToEdgeApi23;
import activity.EdgeToEdgeApi26;
import activity.EdgeToEdgeApi28;
import activity.EdgeToEdgeApi29;
import activity.EdgeToEdgeApi30;
import activity.EdgeToEdgeBase;
import activity.WindowStyles;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import app.support.TaskDispatcher;

import functions.ActivityContent;

import kotlin.jvm.functions.Function2;

import layoutparams.LayoutParamsHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import resolvers.ColorResolver;

import systembars.SystemBarStyler;

public final class MainActivity extends ComponentActivity {
    /**
     * Built on first access with no locking (LazyThreadSafetyMode.NONE), so it must only be read
     * from one thread, normally the main thread.
     */
    public final Lazy viewModel = LazyKt.lazy(LazyThreadSafetyMode.NONE, new TaskDispatcher(1, this));

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ColorResolver colorResolver = Colors.colorResolver;
        // Both status bar scrims are transparent, while the navigation bar gets the light and dark
        // scrims.
        ColorRange statusBarStyle = new ColorRange(Color.TRANSPARENT, Color.TRANSPARENT, colorResolver);
        ColorRange navigationBarStyle = new ColorRange(WindowStyles.SCRIM_LIGHT, WindowStyles.SCRIM_DARK, colorResolver);
        View decorView = getWindow().getDecorView();
        // Both dark flags come from the same resolver called on the decor view's resources; setUp
        // takes the first for the status bar and the second for the navigation bar.
        boolean statusBarDark = colorResolver.invoke(decorView.getResources());
        boolean navigationBarDark = colorResolver.invoke(decorView.getResources());
        SystemBarStyler systemBarStyler = WindowStyles.systemBarStyler;
        if (systemBarStyler == null) {
            // Pick the edge-to-edge implementation matching the running API level
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 30) {
                systemBarStyler = new EdgeToEdgeApi30();
            } else if (sdkInt >= 29) {
                systemBarStyler = new EdgeToEdgeApi29();
            } else if (sdkInt >= 28) {
                systemBarStyler = new EdgeToEdgeApi28();
            } else if (sdkInt >= 26) {
                systemBarStyler = new EdgeToEdgeApi26();
            } else if (sdkInt >= 23) {
                systemBarStyler = new EdgeToEdgeApi23();
            } else {
                EdgeToEdgeBase edgeToEdgeBase = new EdgeToEdgeBase();
                systemBarStyler = edgeToEdgeBase;
                WindowStyles.systemBarStyler = edgeToEdgeBase;
            }
        }
        // setUp gets the colour ranges, window, decor view and flags first; adjustLayout then
        // works on the same window.
        systemBarStyler.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
        systemBarStyler.adjustLayout(getWindow());
        ActivityContent activityContent = new ActivityContent(this, 3);
        Function2 content = ComposableLambdaKt.composableLambdaInstance(2006389812, true, activityContent);
        // If the content frame's first child is already a ComposeView, it is reused: its content
        // is replaced and the method returns early, skipping the owner tags and setContentView
        // below. An empty frame makes getChildAt(0) return null, so a new view is built instead.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView composeView = childAt instanceof ComposeView ? (ComposeView) childAt : null;
        if (composeView != null) {
            // With a null parent context, the view takes its recomposer from the window it is
            // attached to.
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        ComposeView composeView2 = new ComposeView(this);
        composeView2.setParentCompositionContext(null);
        composeView2.setContent(content);
        // Compose looks these owners up through the view tree when the view attaches, so they are
        // tagged on the decor view before setContentView adds the view. An owner that is already
        // registered is kept as it is.
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(composeView2, LayoutParamsHolder.DEFAULT);
    }
}
