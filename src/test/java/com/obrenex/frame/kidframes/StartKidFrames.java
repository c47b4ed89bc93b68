package com.obrenex.frame.kidframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the launcher activity, then the main screen it opens, drawn
 * into target/main-screen.png. Run it with: mvn -q test -Dtest=StartKidFrames
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKidFrames {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.setupActivity(KidFramesLauncherActivity.class);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(KidFramesMainActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        draw(main, "main-screen.png");
    }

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
