package com.obrenex.frame.kidframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import imageshack.ImageShackStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would, with the ImageShack stand-in serving the sample album in
 * stubs/album: the launcher activity, then the main screen it opens (target/main-screen.png). A
 * tap on Frames opens the frame grid (target/frame-grid.png); a tap on its first frame hands the
 * pick back to the main screen (target/main-screen-framed.png).
 * Run it with: mvn -q test -Dtest=StartKidFrames
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKidFrames {

    @Test
    public void start() throws Exception {
        // Robolectric records started activities instead of launching them, so each next screen is
        // built from the intent read back here.
        Activity launcher = Robolectric.setupActivity(KidFramesLauncherActivity.class);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // visible() attaches the window so the decor view gets a real size; createBitmap in draw
        // rejects a zero width or height.
        Activity main = Robolectric.buildActivity(KidFramesMainActivity.class, started).setup().visible().get();
        // Runs tasks already posted to the main thread so their effects show in the image.
        shadowOf(Looper.getMainLooper()).idle();
        draw(main, "main-screen.png");

        ImageShackStandIn standIn = new ImageShackStandIn(new File("stubs/album"));
        standIn.useAsProxy();
        main.findViewById(R.id.btn_gridview).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(KidFramesGridViewPhotoFrame.class, pickerIntent).setup().visible().get();
        GridView grid = picker.findViewById(R.id.gridviewfill);
        // Waits until the grid has a first cell and that cell's progress_item_frame view is GONE.
        MainLooper.idleUntil(() -> grid.getChildCount() > 0
                && grid.getChildAt(0).findViewById(R.id.progress_item_frame).getVisibility() == View.GONE);
        draw(picker, "frame-grid.png");

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Results are not delivered automatically, so the picker's code and data are handed to the
        // main screen against the intent it started.
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View progress = main.findViewById(R.id.loadhienthiframe);
        MainLooper.idleUntil(() -> progress.getVisibility() == View.GONE);
        draw(main, "main-screen-framed.png");
        standIn.stop();
    }

    /**
     * Renders the whole decor view into a bitmap and saves it as target/<name>; the target folder
     * must already exist, and PNG ignores the quality of 100.
     */
    private static void draw(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
