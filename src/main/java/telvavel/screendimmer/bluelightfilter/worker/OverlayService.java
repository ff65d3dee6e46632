/*
 * Runs the overlay as a started foreground service. The start action adds one full-screen,
 * translucent, non-touchable Compose view to the window manager, keeps it in overlayView, and puts
 * the service in the foreground with the notification from buildNotification. The stop action
 * calls stopSelf, and onDestroy removes the view and clears the field. overlayView is the shared
 * state: null means no overlay is attached, so a repeated start action adds no second view. Adding
 * and removing both go through the same lazily created WindowManager.
 */
package telvavel.screendimmer.bluelightfilter.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import buildercompat.BuilderApi29;

import compat.BuilderApi23;
import compat.ChannelBuilderApi26;

import app.support.TaskDispatcher;

import androidx.collection.ArraySet;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function2;

import telvavel.screendimmer.bluelightfilter.MainActivity;
import telvavel.screendimmer.bluelightfilter.R;

import notifications.BuilderExtras;
import notifications.NotificationBuilders;
import notifications.NotificationHelper;

import overlay.OverlayContent;

import owners.OverlayViewOwner;

import providers.WindowManagerProvider;

import scheduling.ForegroundHelper;

import windowparams.WindowParamsApi28;

public final class OverlayService extends Service {
    public static final int DEFAULT_FLAGS = 0;
    /**
     * Set before addView and cleared in onDestroy; onStartCommand reads it to avoid adding a
     * second overlay.
     */
    public ComposeView overlayView;
    public final Lazy overlayController = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new TaskDispatcher(11, this));
    /**
     * Kotlin's lazy defaults to synchronized initialization, so one WindowManager instance serves
     * both addView and removeView.
     */
    public final Lazy windowManager = LazyKt.lazy(new WindowManagerProvider(3, this));

    /**
     * Builds the foreground notification. On API 26 and later a channel is first created and
     * registered with NotificationManager, because notifications there need a channel. The rest
     * copies the fields of a blank Notification into a Notification.Builder. The action, person
     * and invisible-action lists all start empty, so the branches that throw are not reached.
     */
    public final Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.prepare();
            NotificationChannel notificationChannel = NotificationHelper.createChannel();
            NotificationHelper.register(notificationChannel);
            ContextCompat.getSystemService(this, NotificationManager.class).createNotificationChannel(notificationChannel);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification opens MainActivity in a new task and clears any existing one.
        // FLAG_UPDATE_CURRENT refreshes an existing matching intent with request code 0, and
        // FLAG_IMMUTABLE gives the mutability flag that API 31 and later require.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        ArrayList actions = new ArrayList();
        ArrayList persons = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList();
        // The title is capped at 5120 characters; for example, a 6000-character string would keep
        // only its first 5120.
        String title = getString(2131558428);
        CharSequence text = title;
        if (text != null && title.length() > 5120) {
            text = title.subSequence(0, 5120);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        notification.icon = 2131165280;
        Bundle bundle = new Bundle();
        Notification.Builder builderCreate = sdkInt >= 26 ? ChannelBuilderApi26.create(this) : new Notification.Builder(this);
        // The blank Notification has flags 0, so ongoing, only-alert-once and auto-cancel are all
        // false, and no full-screen intent is set.
        builderCreate.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(text).setContentText(null).setContentInfo(null).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(0, 0, false);
        if (sdkInt < 23) {
            builderCreate.setLargeIcon((Bitmap) null);
        } else {
            BuilderApi23.applyLargeIcon(builderCreate);
        }
        builderCreate.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        Iterator it = actions.iterator();
        // actions is empty, so the whole build happens in this branch; the code after it would run
        // only if an action were present.
        if (!it.hasNext()) {
            builderCreate.setShowWhen(true);
            builderCreate.setLocalOnly(false);
            builderCreate.setGroup(null);
            builderCreate.setSortKey(null);
            builderCreate.setGroupSummary(false);
            builderCreate.setCategory(null);
            builderCreate.setColor(Notification.COLOR_DEFAULT);
            builderCreate.setVisibility(Notification.VISIBILITY_PRIVATE);
            builderCreate.setPublicVersion(null);
            builderCreate.setSound(notification.sound, notification.audioAttributes);
            // Below API 28, person names are merged with people through an ArraySet, which drops
            // duplicates. With both lists empty, people stays empty and no addPerson call is made.
            if (sdkInt < 28) {
                int size = persons.size();
                ArrayList personNames = new ArrayList(size);
                Iterator personIterator = persons.iterator();
                if (personIterator.hasNext()) {
                    personIterator.next().getClass();
                    throw new ClassCastException();
                }
                int namesSize = personNames.size();
                int capacity = people.size() + namesSize;
                ArraySet merged = new ArraySet(capacity);
                merged.addAll(personNames);
                merged.addAll(people);
                people = new ArrayList(merged);
            }
            if (!people.isEmpty()) {
                Iterator it2 = people.iterator();
                while (it2.hasNext()) {
                    builderCreate.addPerson((String) it2.next());
                }
            }
            Bundle extras;
            // With no invisible actions, extras stays null and no car-extension bundles are built.
            if (invisibleActions.size() > 0) {
                extras = new Bundle();
                Bundle bundle2 = extras.getBundle("android.car.EXTENSIONS");
                if (bundle2 == null) {
                    bundle2 = new Bundle();
                }
                Bundle bundle3 = new Bundle(bundle2);
                Bundle bundle4 = new Bundle();
                if (invisibleActions.size() > 0) {
                    if (invisibleActions.get(0) == null) {
                        throw null;
                    }
                    throw new ClassCastException();
                }
                bundle2.putBundle("invisible_actions", bundle4);
                bundle3.putBundle("invisible_actions", bundle4);
                extras.putBundle("android.car.EXTENSIONS", bundle2);
                bundle.putBundle("android.car.EXTENSIONS", bundle3);
            } else {
                extras = null;
            }
            if (sdkInt >= 24) {
                builderCreate.setExtras(extras);
                BuilderExtras.apply(builderCreate);
            }
            if (sdkInt >= 26) {
                ChannelBuilderApi26.applyGroupSettings(builderCreate);
                ChannelBuilderApi26.applyChannelId(builderCreate);
                ChannelBuilderApi26.applyImportance(builderCreate);
                ChannelBuilderApi26.applyBadge(builderCreate);
                ChannelBuilderApi26.applyTimeout(builderCreate);
                // The literal is never empty, so on API 26 and later this always runs and clears
                // sound, defaults, lights and vibration.
                if (!TextUtils.isEmpty("TelvaVelServiceChannel")) {
                    builderCreate.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                }
            }
            if (sdkInt >= 28) {
                Iterator it3 = persons.iterator();
                if (it3.hasNext()) {
                    it3.next().getClass();
                    throw new ClassCastException();
                }
            }
            if (sdkInt >= 29) {
                BuilderApi29.applyBubble(builderCreate);
                BuilderApi29.applyContentType(builderCreate);
            }
            Notification notificationBuild;
            // Below API 24 the local bundle becomes the extras; it stays empty unless car
            // extensions were added above.
            if (sdkInt >= 26) {
                notificationBuild = builderCreate.build();
            } else if (sdkInt >= 24) {
                notificationBuild = builderCreate.build();
            } else {
                builderCreate.setExtras(bundle);
                notificationBuild = builderCreate.build();
            }
            // Below API 29 the notification built above is returned. On 29 and later, a separately
            // built notification carrying only the title, small icon and content intent is
            // returned instead.
            if (sdkInt < 29) {
                return notificationBuild;
            }
            return NotificationBuilders.wrap(NotificationHelper.builder(this).setContentTitle(getString(2131558428)).setSmallIcon(2131165280).setContentIntent(contentIntent)).build();
        }
        it.next().getClass();
        throw new ClassCastException();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        ComposeView composeView = this.overlayView;
        if (composeView != null) {
            ((WindowManager) this.windowManager.getValue()).removeView(composeView);
        }
        this.overlayView = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action.hashCode()) {
                case 1121073825:
                    if (action.equals("telvavel.ACTION_START_OVERLAY")) {
                        // Only the first start action creates the view; later ones go straight to
                        // startForeground.
                        if (this.overlayView == null) {
                            ComposeView composeView = new ComposeView(this);
                            OverlayViewOwner overlayViewOwner = new OverlayViewOwner();
                            // A service has no view-tree owners of its own, so one
                            // OverlayViewOwner is tagged on the ComposeView as lifecycle,
                            // ViewModel store and saved-state owner, where Compose finds them on
                            // attach.
                            composeView.setTag(R.id.view_tree_lifecycle_owner, overlayViewOwner);
                            composeView.setTag(R.id.view_tree_view_model_store_owner, overlayViewOwner);
                            composeView.setTag(R.id.view_tree_saved_state_registry_owner, overlayViewOwner);
                            OverlayContent overlayContent = new OverlayContent(2, this);
                            composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(-1461263746, true, overlayContent));
                            // The owner's lifecycle is moved to STARTED before the view is
                            // attached to the window.
                            overlayViewOwner.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                            this.overlayView = composeView;
                            // TYPE_APPLICATION_OVERLAY draws above other apps and needs the
                            // overlay permission. NOT_TOUCHABLE passes touches to the apps below,
                            // and NOT_FOCUSABLE leaves input focus with them. LAYOUT_NO_LIMITS
                            // lets the window extend past the screen bounds over the system bars.
                            // TRANSLUCENT keeps alpha, so the content shows through.
                            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    PixelFormat.TRANSLUCENT);
                            if (Build.VERSION.SDK_INT >= 28) {
                                WindowParamsApi28.applyCutoutMode(layoutParams);
                            }
                            // Requests fullscreen layout and hidden navigation with immersive
                            // sticky so the overlay spans the whole display; the view is added
                            // only after its owners, content and params are ready.
                            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                            ((WindowManager) this.windowManager.getValue()).addView(this.overlayView, layoutParams);
                        }
                        // Runs on every start action, repeats included, so the service stays in
                        // the foreground; below API 29 notification id 1 is used.
                        if (Build.VERSION.SDK_INT >= 29) {
                            ForegroundHelper.startForeground(this, buildNotification());
                        } else {
                            startForeground(1, buildNotification());
                        }
                        break;
                    }
                    break;
                case 791025093:
                    if (action.equals("telvavel.ACTION_STOP_OVERLAY")) {
                        // stopSelf leads to onDestroy, which removes the overlay.
                        stopSelf();
                        break;
                    }
                    break;
            }
        }
        // Asks the system to recreate the service after it is killed. The restart delivers a null
        // intent, so no overlay is shown until a new start action arrives.
        return START_STICKY;
    }
}
