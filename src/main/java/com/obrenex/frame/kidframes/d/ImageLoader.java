package com.obrenex.frame.kidframes.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrenex.frame.kidframes.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Like SimpleImageLoader, but it remembers the last url each view asked for, so a view reused for
 * another url ignores late results. The weak keys let dropped views be collected. The map is
 * synchronized because the pool threads and the UI thread both use it.
 */
public class ImageLoader {
	ExecutorService executor;
    MemoryCache memoryCache=new MemoryCache();
    DiskCache diskCache;
    private Map<ImageView, String> viewUrls=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    Handler handler=new Handler();//handler to display images in UI thread
    
    public ImageLoader(Context context){
        diskCache = new DiskCache(context);
        executor = Executors.newFixedThreadPool(5);
    }
    
    private Bitmap downloadBitmap(String url) {
        File f = diskCache.getFileForUrl(url);
       
        //from SD cache
        Bitmap b = decodeFile(f);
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
            return decodeFile(f);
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
     * Returns null when the file is missing, so downloadBitmap goes to the web. The scale starts
     * at 2 and doubles while both halved sides stay at least 512. For example, 4000x3000 goes to
     * 2000x1500 (scale 4), then 1000x750 (scale 8), then stops, giving a 500x375 bitmap. Even an
     * 800x600 image is sampled by 2, to 400x300.
     */
    private Bitmap decodeFile(File f) {
        // Local, as the pool threads decode at the same time.
        Bitmap decodedBitmap = null;
        try {
        	
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Reads only the dimensions into outWidth and outHeight. No pixels are allocated.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();
             
            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 512;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 2;
            while(true){
                if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp/=2;
                height_tmp/=2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream stream2= new FileInputStream(f);
            decodedBitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
        } catch (FileNotFoundException e) {
        	
        } catch (IOException iox) {
        	iox.printStackTrace();
        }
        
        return decodedBitmap;
    }
    
    /** 
     * Queues a download request on the executor
     */
    private void submitLoad(String url, ImageView imageView, ProgressBar progressBar){
        executor.submit(new LoadTask(new ImageRequest(url, imageView, progressBar)));
    }
    
    /** 
     * Load image to component, images will be cached to memory and hard disk
     */
    public void displayImage(String url, ImageView imageView, ProgressBar progressBar){
        Bitmap b;
        int progressBarState;
        
        // Recorded before anything else, so any earlier task for this view now counts as stale.
        viewUrls.put(imageView, url);
        b = memoryCache.get(url);
        
        // A memory hit is shown at once, with no queued task.
        if(b != null) {
        	imageView.setImageBitmap(b);
        	progressBarState = View.GONE;
        } else {
        	submitLoad(url, imageView, progressBar);
            // The placeholder shows until the task's result arrives.
            imageView.setImageResource(R.drawable.kidframes_loadimageindex);
            progressBarState = View.VISIBLE;
        }
        progressBar.setVisibility(progressBarState);
    }
    
    // Represents a single request to download an image.
    private class ImageRequest {
        public String url;
        public ImageView view;
        public ProgressBar progressBar;
        
        /**
         * Constructs a new ImageRequest instance
         * @param url Http URL of the image
         * @param view ImageView that the image is to bind to
         * @param progressBar ProgressBar to display the loading state
         */
        public ImageRequest(String url, ImageView view, ProgressBar progressBar) {
            this.url=url;
            this.view=view;
            this.progressBar = progressBar;
        }
    }
    
    // True when the view has since been bound to another url (or none)
    boolean isRequestStale(ImageRequest request){
        String reqUrl = viewUrls.get(request.view);
        return reqUrl==null || !reqUrl.equals(request.url);
    }
    
    class LoadTask implements Runnable {
        ImageRequest request; //Image request that gets queued in the executor queue
              
        LoadTask(ImageRequest request) {
            this.request = request;
        }
        
        @Override
        public void run() {
            try{
            	// Skips the download if the view was rebound while this task waited in the queue.
            	if (isRequestStale(request)) return;
                Bitmap bmp = downloadBitmap(request.url);
                // Cached even when the request is stale, so a later displayImage for this url hits
                // memory. A null bitmap is stored too; get() then returns null and the url is
                // loaded again.
                memoryCache.put(request.url, bmp);
                // Checked again because the download can take up to two 30-second timeouts.
                if(isRequestStale(request)) return;
                handler.post(new BitmapDisplayer(bmp, request));
            }catch(Throwable th){
               th.printStackTrace();
            }
        }
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageRequest request;
        
        public BitmapDisplayer(Bitmap b, ImageRequest request){bitmap = b; this.request = request;}
        
        public void run()
        {
            // Checked a third time on the UI thread, since the view can be rebound between post()
            // and run().
            if(isRequestStale(request)) return;
            // With a null bitmap the placeholder returns. Either way the load has ended.
            if (bitmap != null) {
                request.view.setImageBitmap(bitmap);
            } else
                request.view.setImageResource(R.drawable.kidframes_loadimageindex);
            request.progressBar.setVisibility(View.GONE);
        }
    }
}
