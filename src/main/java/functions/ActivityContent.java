/*
 * Composable content for the main activity, invoked by Compose with the current Composer. Each
 * call reads the activity's viewModel holder and draws MainScreen with the result, then returns
 * Unit as Function2 requires.
 */
package functions;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import screens.MainScreenKt;
import screens.MainViewModel;

import telvavel.screendimmer.bluelightfilter.MainActivity;

/**
 * The main activity's content: the main screen on the activity's view model.
 */
public final class ActivityContent implements Function2<Composer, Integer, Unit> {
    public final MainActivity activity;
    public final int kind;

    public ActivityContent(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Composer composer, Integer changed) {
        // The cast expects the holder to yield a MainViewModel; any other type throws
        // ClassCastException during composition.
        MainScreenKt.MainScreen((MainViewModel) activity.viewModel.getValue(), composer, 0);
        return Unit.INSTANCE;
    }
}
