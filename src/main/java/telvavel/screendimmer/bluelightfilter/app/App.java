/*
 * Starts the process-wide Koin container once, when the application is created. Under a lock on
 * GlobalContext.INSTANCE it builds a fresh KoinApplication and registers it globally. The
 * AppDeclaration then configures it, and eager instances are created last. Any throwable is
 * rethrown unchanged.
 */
package telvavel.screendimmer.bluelightfilter.app;

import android.app.Application;

import functions.AppDeclaration;

import org.koin.core.KoinApplication;
import org.koin.core.context.GlobalContext;
import org.koin.core.error.KoinAppAlreadyStartedException;

public final class App extends Application {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            AppDeclaration appDeclaration = new AppDeclaration(1, this);
            synchronized (GlobalContext.INSTANCE) {
                KoinApplication koinApplicationBuilder = KoinApplication.Companion.init();
                // A second start in the same process fails here, before anything is registered.
                if (GlobalContext.INSTANCE.getOrNull() != null) {
                    throw new KoinAppAlreadyStartedException("A Koin Application has already been started");
                }
                GlobalContext.INSTANCE.startKoin(koinApplicationBuilder);
                appDeclaration.invoke(koinApplicationBuilder);
                // Runs after the declaration, so the eager definitions it added exist by then.
                koinApplicationBuilder.createEagerInstances();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
