/*
 * Composable content for the overlay service, invoked by Compose with the current Composer. Each
 * call reads the service's overlayController holder and draws Overlay with it.
 */
package overlay;

import androidx.compose.runtime.Composer;

import data.OverlayController;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import telvavel.screendimmer.bluelightfilter.worker.OverlayService;

/**
 * The overlay service's content: the overlay on the service's settings.
 */
public final class OverlayContent implements Function2<Composer, Integer, Unit> {
    public final int kind;
    public final OverlayService service;

    public OverlayContent(int kind, OverlayService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Unit invoke(Composer composer, Integer changed) {
        // The cast expects the holder to yield an OverlayController; any other type throws
        // ClassCastException during composition.
        OverlayKt.Overlay((OverlayController) service.overlayController.getValue(), composer, 0);
        return Unit.INSTANCE;
    }
}
