package com.valdeza.ehealth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a person would: from the launcher, following each screen the app opens. */
public final class AppDriver {
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();
    private AppDriver() {
    }

    /** The person allows what the app asks for (storage, phone state, location, camera, ...). */
    public static void allowPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
    }

    /** Starts the launcher activity of the manifest. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes the screens a test opened, as the app's own back/finish would, and gives the next test a new EventBus. */
    public static void closeScreens() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            close(STARTED.get(i));
        }
        STARTED.clear();
        // EventBus.getDefault() outlives the test (Robolectric resets the app, not this static): start the next test
        // with a new bus, so no screen of this test still answers its events.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the main looper (splash delays, animations). */
    public static void wait(int seconds) {
        ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Opens the screen that this one started (waiting up to 20 s for it), or returns null. */
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor("the next screen", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next[0] = shadowOf(from).getNextStartedActivity();
            if (next[0] == null) { // started from the application context (a new task)
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return next[0] != null;
        });
        closeFinishedScreens();
        Activity screen = start(next[0]);
        // a person looks at the new screen before the next tap (the app ignores taps within 500 ms of the last one)
        wait(1);
        return screen;
    }

    private static void close(ActivityController<? extends Activity> screen) {
        try {
            screen.pause().stop().destroy();
        } catch (RuntimeException alreadyClosed) {
            // closed by the app itself
        }
    }

    /** Android destroys a screen that finished itself; Robolectric leaves that to the test. */
    private static void closeFinishedScreens() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            if (STARTED.get(i).get().isFinishing()) {
                close(STARTED.remove(i));
            }
        }
    }

    /** The texts a person sees on the screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first shown TextView under root whose text is this text; null if none. */
    public static TextView findText(View root, String text) {
        return findText(root, text, true);
    }

    /** The first shown TextView under root whose text contains this text; null if none. */
    public static TextView findTextContaining(View root, String text) {
        return findText(root, text, false);
    }

    private static TextView findText(View view, String text, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString().trim();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return (TextView) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The fragments on screen, outermost first. */
    public static List<String> visibleFragments(Activity activity) {
        List<String> names = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                collect(f, names);
            }
        }
        return names;
    }

    private static void collect(Fragment fragment, List<String> names) {
        if (fragment == null || !fragment.isVisible() || !fragment.getUserVisibleHint()) {
            return;
        }
        names.add(fragment.getClass().getSimpleName());
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            collect(child, names);
        }
    }

    /** Saves what the screen shows as a PNG (real pixels where Robolectric's native graphics run). */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
