package com.pelvotix.eddmapspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric runs on the app's manifest and resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void appLayoutInflatesWithAppTheme() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Invasive Mapper", context.getString(R.string.app_name));
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        View view = LayoutInflater.from(themed).inflate(R.layout.activity_fragment_container, null);
        assertNotNull(view.findViewById(R.id.container));
    }
}
