package telvavel.screendimmer.bluelightfilter.app;

import android.app.Application;

import builder.KoinApplicationBuilder;

import errors.KoinAppAlreadyStartedException;

import functions.AppDeclaration;

import globals.KoinGlobal;

public final class App extends Application {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            AppDeclaration appDeclaration = new AppDeclaration(1, this);
            // The check and the assignment share one lock, so at most one start succeeds and any
            // later start throws.
            synchronized (KoinGlobal.lock) {
                KoinApplicationBuilder koinApplicationBuilder = new KoinApplicationBuilder();
                if (KoinGlobal.instance != null) {
                    throw new KoinAppAlreadyStartedException("A Koin Application has already been started");
                }
                // The instance is set before the declaration and bootstrap run, so if either
                // throws, it stays set.
                KoinGlobal.instance = koinApplicationBuilder.koin;
                appDeclaration.invoke(koinApplicationBuilder);
                koinApplicationBuilder.koin.bootstrap();
            }
        } catch (Throwable thrown) {
            // The original throwable reaches the caller unwrapped; the returned value is never
            // produced.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, including checked ones, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
