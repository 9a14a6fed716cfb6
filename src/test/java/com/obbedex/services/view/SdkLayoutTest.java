/*
 * Inflates the web popup layout in a Robolectric activity and checks that LoadingView's first
 * child, the spinner, is shown and animated only while the loading view itself is visible.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkLayoutTest {

    /** The web popup page inflates with its custom views, and its spinner follows the loading view. */
    @Test
    public void webPageLayoutInflatesAndLoadingViewDrivesItsSpinner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.mumu_sdk_activity_web, null);
        assertNotNull(root.findViewById(R.id.mumu_sdk_activity_web));
        LoadingView loading = (LoadingView) root.findViewById(R.id.mumu_sdk_activity_web_loading);
        // The spinner is found as child 0 of LoadingView, so the test depends on that child order
        // in the layout.
        View spinner = ((ViewGroup) loading).getChildAt(0);

        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNotNull(spinner.getAnimation());

        // Hiding the loading view must hide the spinner and clear its animation; making it visible
        // again must restore both.
        loading.setVisibility(View.GONE);
        assertEquals(View.GONE, spinner.getVisibility());
        assertNull(spinner.getAnimation());

        loading.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertNotNull(spinner.getAnimation());
    }
}
