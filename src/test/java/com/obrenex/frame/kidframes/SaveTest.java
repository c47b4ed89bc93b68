/*
 * Checks saving the framed photo. With storage mounted, the save button captures
 * relativelayout_save into one timestamped PNG in Downloads/KidFrames, hands it to the media
 * scanner and shows a preview. Back, then OK on the Success alert, finishes the screen. With
 * storage unmounted, nothing is written and no dialog opens. The frame image is set on img_frame
 * directly, so no download is involved.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

    private static File saveFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "KidFrames");
    }

    private static KidFramesMainActivity openFramedPhoto() throws Exception {
        KidFramesMainActivity main = PhotoTest.openMain(PhotoTest.photoFile(400, 300));
        ImageView frame = main.findViewById(R.id.img_frame);
        frame.setImageBitmap(BitmapFactory.decodeFile("stubs/album/img921/7350/frame_red.png"));
        // Waits for layout, since the saved image takes this layout's size.
        MainLooper.idleUntil(() -> main.findViewById(R.id.relativelayout_save).getWidth() > 0);
        return main;
    }

    @Test
    public void saveWritesThePhotoUnderTheFrameThenBackAndOkFinish() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KidFramesMainActivity main = openFramedPhoto();
        List<Runnable> writes = new ArrayList<>();
        // The write task is queued, not run, so the state between capture and write can be
        // checked.
        ShadowPausedAsyncTask.overrideExecutor(writes::add);
        main.findViewById(R.id.btn_save).performClick();
        // The picture is taken on the main thread, before the file is written in the background.
        assertTrue(main.findViewById(R.id.relativelayout_save).isDrawingCacheEnabled());
        // Runs the write on a real thread; idleUntil then runs the result it posts.
        new Thread(writes.get(0)).start();
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.img_save) != null);

        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        // After the KidFrames_ prefix come two two-digit fields, a four-digit one, then three
        // two-digit ones.
        assertTrue(saved[0].getName().matches("KidFrames_\\d\\d_\\d\\d_\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        View layout = main.findViewById(R.id.relativelayout_save);
        // Same size as the layout, so the file is a capture of the view, not of either source
        // image.
        assertEquals(layout.getWidth(), png.getWidth());
        assertEquals(layout.getHeight(), png.getHeight());
        // The frame's own pixel at (2,2) and the photo's fill colour at (100,75) show the frame
        // drawn over the photo, with the photo visible through it.
        assertEquals(0xFFD32F2F, png.getPixel(2, 2));
        assertEquals(0xFF2196F3, png.getPixel(100, 75));
        // Exactly this file, and nothing else, goes to the media scanner.
        assertEquals(Collections.singleton(saved[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());

        Dialog saveDialog = ShadowDialog.getLatestDialog();
        // The preview shows the saved picture as img_save's background.
        assertNotNull(saveDialog.findViewById(R.id.img_save).getBackground());
        saveDialog.findViewById(R.id.btn_back).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success", shadowOf(alert).getTitle());
        assertEquals("The picture was saved.", shadowOf(alert).getMessage());
        // Back alone does not finish; only OK on the alert does.
        assertFalse(main.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(main::isFinishing);
    }

    @Test
    public void saveWritesNothingWithStorageNotMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        KidFramesMainActivity main = openFramedPhoto();
        main.findViewById(R.id.btn_save).performClick();
        // Not even the folder is made, and no dialog of any kind opens.
        assertFalse(saveFolder().exists());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
