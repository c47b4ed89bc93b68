/*
 * Checks the main screen's photo: the photo given at start, camera capture into a file on the
 * app's provider, and a gallery pick resolved through a media content provider. It also covers
 * dragging and pinching imageView1 and the sampled decode. Helpers write solid-coloured PNGs of a
 * chosen size into the cache folder. They open KidFramesMainActivity with ID_Image_ShowID set to
 * that path or null, so each test starts from a known photo or none.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    static void writePhoto(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One colour everywhere, so any pixel checked reads the same value.
        bitmap.eraseColor(0xFF2196F3);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closes the stream it is given; in the camera test this completes the file behind the
        // output uri.
        out.close();
    }

    static String photoFile(int width, int height) throws Exception {
        // Same name on every call, so a later photo overwrites an earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        writePhoto(new FileOutputStream(file), width, height);
        return file.getPath();
    }

    static KidFramesMainActivity openMain(String photoPath) {
        return Robolectric.buildActivity(KidFramesMainActivity.class,
                new Intent().putExtra("ID_Image_ShowID", photoPath)).setup().visible().get();
    }

    /** The photo in imageView1; setImageBitmap(null) leaves a drawable without a bitmap. */
    private static Bitmap photo(Activity main) {
        ImageView photo = main.findViewById(R.id.imageView1);
        return photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Test
    public void editorShowsTheStartingPhotoAndNothingForAMissingFile() throws Exception {
        // A 400-wide photo shows 200 wide, since the decode at least halves each side.
        assertEquals(200, photo(openMain(photoFile(400, 300))).getWidth());
        // A missing file leaves no bitmap instead of failing.
        assertNull(photo(openMain("/no/such/photo.png")));
    }

    @Test
    public void cameraWritesToTheProvidedFileAndItsPhotoShows() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // The names only need to resolve the capture intent; no such activity runs.
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);

        KidFramesMainActivity main = openMain(null);
        main.findViewById(R.id.btn_take_camera).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 marks the camera result.
        assertEquals(1, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri is on the app's own provider, so the test can write the photo through the
        // content resolver.
        assertEquals("com.obrenex.frame.kidframes.provider", output.getAuthority());

        writePhoto(main.getContentResolver().openOutputStream(output), 400, 300);
        // Null data with RESULT_OK: the screen must read the photo from the file it supplied, not
        // from the result intent.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(200, photo(main).getWidth());
    }

    @Test
    public void galleryPickShowsThePhotoAtItsDataPathAndNoDataChangesNothing() throws Exception {
        String path = photoFile(400, 300);
        // Every query on the media authority returns one row whose DATA column holds the written
        // photo's path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[]{path});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        KidFramesMainActivity main = openMain(null);
        main.findViewById(R.id.btn_select_gallery).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(2, started.requestCode);

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // A result without data must leave the photo empty.
        assertNull(photo(main));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(200, photo(main).getWidth());
    }

    private static void touch(ImageView view, int action, float... xy) {
        // xy holds x,y pairs, one per pointer, with ids 0 up to count-1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the two 1s are the x and y precision.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void dragMovesAndPinchZoomsThePhoto() throws Exception {
        ImageView photo = openMain(photoFile(400, 300)).findViewById(R.id.imageView1);
        // Touches are sent only once layout has given the view a size.
        MainLooper.idleUntil(() -> photo.getWidth() > 0);
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from (10,10) to (40,30) must translate by (30,20).
        touch(photo, MotionEvent.ACTION_MOVE, 40, 30);
        touch(photo, MotionEvent.ACTION_UP, 40, 30);
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);

        touch(photo, MotionEvent.ACTION_DOWN, 50, 50);
        // Pointer index 1 is shifted into the action; the fingers start 20 apart.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 70, 50);
        // Spreading to 40 apart while pointer 0 stays put gives a scale of 2.
        touch(photo, MotionEvent.ACTION_MOVE, 50, 50, 90, 50);
        photo.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
        // Scaled about the fingers' midpoint (70, 50): 2 * (x + 30) - 70 and 2 * (y + 20) - 50.
        assertEquals(-10f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(-10f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void decodeAtLeastHalvesEachSideAndGivesNullForAnUnreadableFile() throws Exception {
        KidFramesMainActivity main = openMain(null);
        // 10x8 decodes to 5x4, a sample size of exactly 2.
        Bitmap small = main.decodeSampledBitmap(photoFile(10, 8));
        assertEquals(5, small.getWidth());
        assertEquals(4, small.getHeight());
        // A folder path cannot be decoded, giving null rather than an exception.
        assertNull(main.decodeSampledBitmap(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
    }
}
