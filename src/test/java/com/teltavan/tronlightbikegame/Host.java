/*
 * Drives the app under Robolectric the way the device and the player would. start nulls AppState's
 * and SoundManager's statics so each run begins as a fresh process, then builds LightBikeActivity;
 * surface and frames play the GL thread's part on the controller it registered. installStore must
 * come before the donation screen opens, so that the billing bind resolves to the
 * StandInBillingService. openDonations, donate and finishBuyScreen then step through a purchase,
 * and field reads private state for checks.
 */
package com.teltavan.tronlightbikegame;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.android.vending.billing.StandInBillingService;
import com.teltavan.tronlightbikegame.donations.DonationActivity;
import com.teltavan.tronlightbikegame.game.GameController;
import com.teltavan.tronlightbikegame.sound.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in a run, and no more: a fresh process, media info for the placeholder sounds,
 * the GL thread's surface and frames, a player's taps, the installed store and the activities that
 * the game starts.
 */
public final class Host {

    /** Starts the game as the launcher does, in a fresh process. */
    public static ActivityController<LightBikeActivity> start() throws Exception {
        // Statics outlive a single test in the same JVM, so these are nulled to act like a new
        // process.
        for (String name : new String[]{"appContext", "currentActivity"}) {
            setStatic(AppState.class, name);
        }
        setStatic(SoundManager.class, "soundManager");
        // Longer than any run: the shadow player's restart of a looping track is not played here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // setup runs the lifecycle through onResume, so its sound call happens here.
        return Robolectric.buildActivity(LightBikeActivity.class).setup();
    }

    /** The GL thread's part: the surface is made and sized. */
    public static GameController surface() {
        // The controller that LightBikeActivity registered in onCreate, so start must have run
        // first.
        GameController controller = AppState.getController();
        // The GL arguments can be null because the controller draws through the static GLES
        // classes and never uses them.
        controller.onSurfaceCreated(null, null);
        controller.onSurfaceChanged(null, 1280, 720);
        return controller;
    }

    /** Frames 16 ms apart, with the main thread's posted work done between them. */
    public static void frames(GameController controller, int count) {
        for (int i = 0; i < count; i++) {
            // Idling advances the clock by 16 ms and runs posted work, such as IabHelper's consume
            // results, so each frame sees a step of 16.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            controller.onDrawFrame(null);
        }
    }

    public static boolean donating() {
        return AppState.isDonating();
    }

    public static boolean gameOver() {
        return AppState.isGameOver();
    }

    public static void tap(Activity activity, float x) {
        // A down event at the given x and at y 10; the game splits left from right at half the
        // screen width.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /** The store is installed and its billing service can be bound. */
    public static StandInBillingService installStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The same action and package that IabHelper binds, so its queryIntentServices finds this
        // entry.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "BillingService";
        // Without this entry, startSetup reports billing unavailable at once.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
        StandInBillingService service = new StandInBillingService(app);
        // A bind to this component hands the given service to onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "BillingService"), service);
        return service;
    }

    /** The donation screen, opened from the game screen's menu as a player opens it. */
    public static ActivityController<DonationActivity> openDonations(Activity game) {
        // The click only records the started intent, and the donation activity is then built from
        // it.
        shadowOf(game).clickMenuItem(R.string.action_donate);
        ActivityController<DonationActivity> screen = Robolectric.buildActivity(DonationActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Runs posted main-thread work, such as the billing connection's callback.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** A player donates the catalog item at the spinner position: the store's buy screen that opens. */
    public static Intent donate(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.donations__google_android_market_spinner)).setSelection(position);
        screen.findViewById(R.id.donations__google_android_market_donate_button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The store's buy screen ends as the store decides, and its result comes back to the screen. */
    public static Instrumentation.ActivityResult finishBuyScreen(Activity screen, StandInBillingService store, Intent buyScreen)
            throws Exception {
        Instrumentation.ActivityResult result = store.finishBuyScreen(buyScreen);
        // The request code comes from the last intent-sender start, the one that
        // launchPurchaseFlow made, so handleActivityResult accepts it.
        shadowOf(screen).callOnActivityResult(shadowOf(screen).getLastIntentSenderRequest().requestCode,
                result.getResultCode(), result.getResultData());
        return result;
    }

    /** A private field's value (declared by the owner's class or a superclass); owner is a Class for a static. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Walks up the superclasses until one declares the field; an unknown name runs past Object
        // and throws NullPointerException.
        while (Arrays.stream(type.getDeclaredFields()).noneMatch(field -> field.getName().equals(name))) {
            type = type.getSuperclass();
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A static field is read with a null receiver.
        return (T) field.get(owner instanceof Class ? null : owner);
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The field must be declared by that class itself.
        field.set(null, null);
    }

    /** A text toast has a view below target 30 on a device; Robolectric's own shadow gives it none. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Builds the toast with the platform's text view, so code that reads the toast's view
            // finds one.
            Toast toast = new Toast(context);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            toast.setText(text);
            toast.setDuration(duration);
            return toast;
        }
    }
}
