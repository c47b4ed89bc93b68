/*
 * Checks that the launcher forwards to the main screen and finishes itself, and that the main
 * screen starts with an empty photo view and a Frames button.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obrenex.frame.kidframes.showimagezoomrouter.KidFramesImageMapGestureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheMainScreenWithNoPhoto() {
        KidFramesLauncherActivity launcher = Robolectric.setupActivity(KidFramesLauncherActivity.class);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(KidFramesMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Built without visible(), since nothing is drawn here; setup() runs create, start and
        // resume, which is enough to inflate the layout.
        KidFramesMainActivity main = Robolectric.buildActivity(KidFramesMainActivity.class, started).setup().get();
        KidFramesImageMapGestureView photo = main.findViewById(R.id.imageView1);
        assertEquals(null, photo.getDrawable());
        assertNotNull(main.findViewById(R.id.btn_gridview));
    }
}
