/*
 * Decides in the background whether the overlay should be on and passes that to OverlayService.
 * doWork blocks on a coroutine block run on the default dispatcher to get a boolean. It turns that
 * into the start or stop action, starts the service with it and reports success.
 */
package telvavel.screendimmer.bluelightfilter.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Dispatchers;

import runners.BlockingRunner;

import scheduling.OverlayStateBlock;
import scheduling.OverlayStateFactory;

public final class TelvaVelWorker extends CoroutineWorker {
    public final Context appContext;
    public final Lazy overlayStateHost;

    public TelvaVelWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.appContext = context;
        // The state host is built on first access with synchronized initialization, so concurrent
        // first reads create a single instance.
        this.overlayStateHost = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new OverlayStateFactory(0));
    }

    @Override
    public final Object doWork(Continuation continuation) {
        // runBlocking holds the worker's thread until the block returns its boolean.
        boolean showOverlay = BlockingRunner.runBlocking(Dispatchers.getDefault(), new OverlayStateBlock(this, null));
        Intent intent = new Intent(this.appContext, OverlayService.class);
        intent.setAction(showOverlay ? "telvavel.ACTION_START_OVERLAY" : "telvavel.ACTION_STOP_OVERLAY");
        // From API 26 the service is started as a foreground service, since background apps cannot
        // start plain services there; the service must then call startForeground.
        if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(this.appContext, intent);
        } else {
            this.appContext.startService(intent);
        }
        // Success is reported for either action, so WorkManager does not retry the work.
        return ListenableWorker.Result.success();
    }
}
