/*
 * End-to-end checks of the frame picker: opening it from the main screen, the first download
 * filling the grid and the database, and the Retry alert after a failure. They also cover an empty
 * album, a screen turn mid-download, and a picked frame's url coming back to the main screen. Each
 * test starts an ImageShackStandIn on the album folder as the HTTP proxy, then stops it and clears
 * the proxy properties afterwards. All waiting goes through MainLooper.idleUntil.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.obrenex.frame.kidframes.c.FrameDatabase;

import imageshack.ImageShackStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    private ImageShackStandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new ImageShackStandIn(new File("stubs/album"));
        standIn.useAsProxy();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static GridView openGrid() {
        return Robolectric.setupActivity(KidFramesGridViewPhotoFrame.class).findViewById(R.id.gridviewfill);
    }

    private static boolean hasFrames(GridView grid) {
        // The album folder holds three frames; any other count means not loaded yet.
        return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
    }

    @Test
    public void frameButtonOpensThePickerForRequest3() {
        Activity main = PhotoTest.openMain(null);
        main.findViewById(R.id.btn_gridview).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(KidFramesGridViewPhotoFrame.class.getName(), started.intent.getComponent().getClassName());
        // Request code 3 keeps the picker's result apart from the camera (1) and gallery (2)
        // requests checked in PhotoTest.
        assertEquals(3, started.requestCode);
    }

    @Test
    public void firstOpenDownloadsStoresAndShowsFramesThenTheDatabaseServes() throws Exception {
        GridView grid = openGrid();
        MainLooper.idleUntil(() -> hasFrames(grid));
        // The toast marks a download; the reopen below must show none.
        assertEquals("Frames updated", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new FrameDatabase(RuntimeEnvironment.getApplication()).getAllFrames().size());

        ListAdapter adapter = grid.getAdapter();
        // A fresh cell from the adapter loads its image apart from what the grid drew.
        View cell = adapter.getView(0, null, grid);
        ImageView image = cell.findViewById(R.id.img_item_frame);
        MainLooper.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && cell.findViewById(R.id.progress_item_frame).getVisibility() == View.GONE);

        // With the server stopped, the second open can only get its three frames from the
        // database, and no toast may appear.
        standIn.stop();
        ShadowToast.reset();
        GridView again = openGrid();
        assertEquals(3, again.getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedDownloadOffersRetryWhichFillsTheGrid() throws Exception {
        // Stopped before opening so the first download fails.
        standIn.stop();
        GridView grid = openGrid();
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(alert).getTitle());
        assertEquals("Retry", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // The new server replaces the field, so @After stops the one now running.
        standIn = new ImageShackStandIn(new File("stubs/album"));
        standIn.useAsProxy();
        // Retry starts the download again, and this time it is answered.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> hasFrames(grid));
    }

    @Test
    public void anAlbumWithNoFramesClosesTheLoadingDialog() throws Exception {
        standIn.stop();
        File empty = new File("target/empty-album");
        empty.mkdirs();
        // An empty folder gives an album without frames; the loading dialog must still close.
        standIn = new ImageShackStandIn(empty);
        standIn.useAsProxy();
        openGrid();
        // Captured right after opening, while the download is still pending.
        Dialog loading = ShadowDialog.getLatestDialog();
        MainLooper.idleUntil(() -> !loading.isShowing());
    }

    @Test
    public void turningTheScreenDuringTheDownloadStoresTheFramesOnce() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // Download tasks are queued instead of run, so recreate happens while the first download
        // is still outstanding.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<KidFramesGridViewPhotoFrame> controller = Robolectric.buildActivity(KidFramesGridViewPhotoFrame.class).setup();
        Dialog firstLoading = ShadowDialog.getLatestDialog();
        controller.recreate();
        // The old instance's loading dialog must be closed when that instance is torn down.
        assertFalse(firstLoading.isShowing());
        // The queued downloads run only now; the recreated grid must hold three frames, so the
        // result is stored and shown once.
        downloads.forEach(Runnable::run);
        GridView grid = controller.get().findViewById(R.id.gridviewfill);
        MainLooper.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void pickedFrameIsReturnedAndShownOnTheMainScreen() throws Exception {
        KidFramesGridViewPhotoFrame picker = Robolectric.setupActivity(KidFramesGridViewPhotoFrame.class);
        GridView grid = picker.findViewById(R.id.gridviewfill);
        MainLooper.idleUntil(() -> hasFrames(grid));
        // Clicking the first cell must return its frame url as the FrameID extra with RESULT_OK
        // and finish the picker.
        grid.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(result.getStringExtra("FrameID").matches("http://imagizer\\.imageshack\\.us/a/img\\d+/\\d+/frame_\\w+\\.png"));

        KidFramesMainActivity main = PhotoTest.openMain(null);
        main.findViewById(R.id.btn_gridview).performClick();
        // Feeding that result to the main screen must load the url into img_frame and hide
        // loadhienthiframe.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);
        ImageView frame = main.findViewById(R.id.img_frame);
        View progress = main.findViewById(R.id.loadhienthiframe);
        MainLooper.idleUntil(() -> frame.getDrawable() instanceof BitmapDrawable && progress.getVisibility() == View.GONE);
    }
}
