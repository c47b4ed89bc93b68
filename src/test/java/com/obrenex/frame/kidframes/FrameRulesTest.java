/*
 * Checks the layers under the frame picker: the listing parser, the bitmap memory cache, the disk
 * cache after a cut-off download, and ImageLoader when a view is rebound to a new url. The network
 * tests point the JVM's HTTP proxy properties at a local socket or server, so the fixed image urls
 * are answered locally. They clear those properties in finally so later tests are not affected.
 * Loader results arrive as posts on the Robolectric main looper, which the tests either wait on or
 * idle themselves.
 */
package com.obrenex.frame.kidframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrenex.frame.kidframes.c.FrameParser;
import com.obrenex.frame.kidframes.c.ImageItem;
import com.obrenex.frame.kidframes.d.DiskCache;
import com.obrenex.frame.kidframes.d.ImageLoader;
import com.obrenex.frame.kidframes.d.MemoryCache;

import imageshack.ImageShackStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameRulesTest {
    /**
     * Top-left pixel value of the first url's image, which shown() reads back.
     */
    private static final int RED = 0xFFD32F2F;

    @Test
    public void parserKeepsTheEntriesBeforeOneThatLacksAKeyAndGivesNullForNull() {
        // The second entry lacks bucket, so parsing stops there: the first item is kept and the
        // complete third is dropped.
        List<ImageItem> items = FrameParser.parseFrames("{\"result\":{\"images\":["
                + "{\"id\":\"1\",\"server\":\"921\",\"bucket\":\"7350\",\"filename\":\"a.png\",\"original_filename\":\"A.png\"},"
                + "{\"id\":\"2\",\"server\":\"922\",\"filename\":\"b.png\",\"original_filename\":\"B.png\"},"
                + "{\"id\":\"3\",\"server\":\"923\",\"bucket\":\"7352\",\"filename\":\"c.png\",\"original_filename\":\"C.png\"}]}}");
        assertEquals(1, items.size());
        assertEquals("7350", items.get(0).bucket);
        assertEquals("A.png", items.get(0).name);
        // Null input gives null, not an empty list.
        assertNull(FrameParser.parseFrames(null));
    }

    @Test
    public void memoryCacheDropsTheLeastRecentlyUsedOnceOverItsSize() {
        MemoryCache cache = new MemoryCache();
        // Each 10x10 ARGB_8888 bitmap takes 400 bytes, so two fit under 1000 and the third brings
        // the total to 1200, forcing one eviction.
        cache.setMaxSize(1000);
        Bitmap a = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        cache.put("a", a);
        cache.put("b", b);
        // Reading a makes b the least recently used, so b is the one dropped.
        cache.get("a");
        cache.put("c", c);
        assertNull(cache.get("b"));
        assertSame(a, cache.get("a"));
        assertSame(c, cache.get("c"));
    }

    private static int shown(ImageView view) {
        // Reads the top-left pixel; a view with no drawable fails here with NullPointerException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Waits until a loader's task posts its result to the main looper. */
    private static void awaitPostedResult() throws InterruptedException {
        // It only polls and never idles, so the posted result stays queued until the test runs the
        // looper; after 15 seconds it returns without failing.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aFrameDownloadCutOffMidwayLeavesNoCacheFile() throws Exception {
        String url = "http://imagizer.imageshack.us/a/img921/7350/frame_red.png";
        byte[] png = Files.readAllBytes(new File("stubs/album/img921/7350/frame_red.png").toPath());
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // Declares one chunk of the whole file's length, sends half of it and closes,
                    // so the body ends inside the chunk. A 1000-byte file would announce 3e8 and
                    // send 500 bytes.
                    out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + Integer.toHexString(png.length) + "\r\n").getBytes());
                    out.write(png, 0, png.length / 2);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // The loader's plain HTTP request for the fixed url goes to this proxy socket.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            Context context = RuntimeEnvironment.getApplication();
            new ImageLoader(context).displayImage(url, new ImageView(context), new ProgressBar(context));
            awaitPostedResult();
            // A truncated body must leave no cache file behind for this url.
            assertFalse(new DiskCache(context).getFileForUrl(url).exists());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void imageLoaderIgnoresTheLateResultForAViewReboundToAnotherUrl() throws Exception {
        ImageShackStandIn standIn = new ImageShackStandIn(new File("stubs/album"));
        standIn.useAsProxy();
        try {
            Context context = RuntimeEnvironment.getApplication();
            ImageLoader loader = new ImageLoader(context);
            ImageView view = new ImageView(context);
            ProgressBar bar = new ProgressBar(context);
            loader.displayImage("http://imagizer.imageshack.us/a/img921/7350/frame_red.png", view, bar);
            awaitPostedResult();
            // The red result waits on the main looper while the view is bound to the blue frame.
            loader.displayImage("http://imagizer.imageshack.us/a/img922/7351/frame_blue.png", view, bar);
            // Runs the queued red result now that the view belongs to the blue url; the loader
            // must drop it.
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(RED, shown(view));
            // Then waits for the second image, whose top-left pixel reads 0xFF1976D2.
            MainLooper.idleUntil(() -> shown(view) == 0xFF1976D2);
        } finally {
            standIn.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
