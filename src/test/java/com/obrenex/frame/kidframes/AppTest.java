/*
 * Checks app start-up and the grid's banner. The application must be a KidFramesConfigImageShow
 * with the shared image loader already initialised. A banner that never loads must stay GONE while
 * the grid activity pauses, resumes, stops and is destroyed.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrenex.frame.kidframes.c.FrameDatabase;
import com.obrenex.frame.kidframes.c.ImageItem;
import com.obrenex.frame.kidframes.other.KidFramesConfigImageShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartInitialisesUniversalImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KidFramesConfigImageShow);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void noBannerLoadsSoItStaysHiddenThroughTheFrameGridsLifecycle() {
        FrameDatabase database = new FrameDatabase(RuntimeEnvironment.getApplication());
        database.open();
        // A stored frame, committed before the grid opens, gives it frames to show from the
        // database.
        database.insertFrame(new ImageItem("frame_red", "921", "7350", "frame_red.png", "frame_red.png"));
        database.finishTransaction();

        ActivityController<KidFramesGridViewPhotoFrame> grid = Robolectric.buildActivity(KidFramesGridViewPhotoFrame.class).setup();
        // Kept as a reference so its visibility can still be read after destroy.
        View banner = grid.get().findViewById(R.id.adView);
        grid.pause().resume().pause().stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
