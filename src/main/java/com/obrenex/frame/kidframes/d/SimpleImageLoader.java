package com.obrenex.frame.kidframes.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on a pool of 5 threads. Results are shown through the Handler, which binds to the
 * thread that constructs this object, so construct it on the UI thread.
 */
public class SimpleImageLoader {
	ExecutorService executor;
    MemoryCache memoryCache=new MemoryCache();
    DiskCache diskCache;
    Handler handler = new Handler();//handler to display images in UI thread
    
    public SimpleImageLoader(Context context){
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }
    
    /**
     * Tries the disk file first. On a miss, downloads into that same file and then decodes it.
     * Returns null on any failure, and an OutOfMemoryError also empties the memory cache.
     */
    private Bitmap downloadBitmap(String url) {
        File f = diskCache.getFileForUrl(url);
       
        //from SD cache
        Bitmap b = BitmapFactory.decodeFile(f.toString());
        if(b != null)
            return b;
              
        //from web
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection)imageUrl.openConnection();
            // Connect and read each get 30 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            os = new FileOutputStream(f);
            StreamUtils.copyStream(is, os);
            os.close();
            conn.disconnect();
            return BitmapFactory.decodeFile(f.toString());
        } catch (Throwable ex){
           ex.printStackTrace();
           // A partly written file would be decoded as the image on the next load.
           if(ex instanceof IOException)
               f.delete();
           if(ex instanceof OutOfMemoryError)
               memoryCache.clear();
           return null;
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {
            }
            if (conn != null) conn.disconnect();
        }
    }
    
    /** 
     * Load image to component, images will be cached to memory and hard disk
     */
    public void load(String url, ImageView imageView, ProgressBar progressBar){
        executor.submit(new SimpleLoadTask(new SimpleImageRequest(url, imageView, progressBar)));
    	// The bar is shown after queueing. Only SimpleBitmapDisplayer hides it, once the load has
    	// ended.
    	progressBar.setVisibility(View.VISIBLE);
    }
    
    // Represents a single request to download an image.
    private class SimpleImageRequest {
        public String url;
        public ImageView view;
        public ProgressBar progressBar;
        
        /**
         * Constructs a new SimpleImageRequest instance
         * @param url Http URL of the image
         * @param view ImageView that the image is to bind to
         * @param progressBar ProgressBar to display the loading state
         */
        public SimpleImageRequest(String url, ImageView view, ProgressBar progressBar) {
            this.url=url;
            this.view=view;
            this.progressBar = progressBar;
        }
   }
    
    class SimpleLoadTask implements Runnable {
    	SimpleImageLoader.SimpleImageRequest request;
              
        SimpleLoadTask(SimpleImageLoader.SimpleImageRequest request) {
            this.request = request;
        }
        
        /**
         * Runs on a pool thread. The view is only touched inside the posted displayer, on the
         * handler's thread.
         */
        @Override
        public void run() {
            try{
                Bitmap bmp = downloadBitmap(request.url);
                memoryCache.put(request.url, bmp);
                handler.post(new SimpleBitmapDisplayer(bmp, request));
            }catch(Throwable th){
               th.printStackTrace();
            }
        }
    }
    
    //Used to display bitmap in the UI thread
    class SimpleBitmapDisplayer implements Runnable {
        Bitmap bitmap;
        SimpleImageLoader.SimpleImageRequest request;
        
        public SimpleBitmapDisplayer(Bitmap b, SimpleImageLoader.SimpleImageRequest request) {
            bitmap = b; this.request = request;
        }
        
        public void run()
        {
            // A null bitmap leaves the view unchanged.
            if (bitmap != null) {
                this.request.view.setImageBitmap(bitmap);
            }
            this.request.progressBar.setVisibility(View.GONE);
        }
    }
}
