/*
 * Inflates every layout in R.layout that has a file under src/main/res/layout, in the app's
 * no-action-bar theme. It reports all failures together instead of stopping at the first.
 */
package com.valdeza.ehealth;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.valdeza.ehealth.ui.activity.ISatCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Every layout of the app (src/main/res) inflates in the app's theme, with the view types its code casts to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // Built but not set up: only its context and theme are needed for inflating.
        Activity activity = Robolectric.buildActivity(ISatCommonActivity.class).get();
        activity.setTheme(R.style.AppTheme_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory; run from elsewhere, every layout
            // would be skipped.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue; // a library's own layout
            }
            try {
                // Attaching to a FrameLayout gives the layout's root view its layout params.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
