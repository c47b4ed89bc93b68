/*
 * Lets the user pick a frame from a grid and returns that frame's image URL to the caller as the
 * activity result, then closes. The grid is filled from rows cached in FrameDatabase. When none
 * are cached, PhotoListLoader downloads the album listing off the main thread, stores each parsed
 * item, and rebuilds the grid from the database. photoItems is static and shared by the activity
 * and the task, so a tap reads whichever list was assigned last.
 */
package com.obrenex.frame.kidframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrenex.frame.kidframes.adapter.ImageGridAdapter;
import com.obrenex.frame.kidframes.c.FrameDatabase;
import com.obrenex.frame.kidframes.c.FrameParser;
import com.obrenex.frame.kidframes.c.ImageItem;

import core.config.text.util.ConfigStringHelper;

import java.util.List;

public class KidFramesGridViewPhotoFrame extends Activity implements AdapterView.OnItemClickListener {

    private AdView adView;// ad view object

    private GridView gridView;
    private ImageGridAdapter gridAdapter;

    private FrameDatabase frameDatabase;

    private PhotoListLoader photoListLoader;

    /**
     * Static, so the list outlives this instance; taps index it by grid position, which lines up
     * because the adapter is built from the same list.
     */
    private static List<ImageItem> photoItems;

    /**
     * Loads a banner ad, hides the view once the ad is closed and shows it again when an ad loads.
     */
    private void setupAdView() {

        //<==Start SetupADS==>
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        //<==End SetupADS==>

    }

    private void setupGridView() {

        // khoi tao class database
        frameDatabase = new FrameDatabase(this);

        gridView = findViewById(R.id.gridviewfill);
        gridView.setOnItemClickListener(this);
        // This anonymous listener replaces the one set on the line above, so taps land here. The
        // tapped item's URL goes under FrameID with RESULT_OK, and the activity finishes back to
        // the caller.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                ImageItem imageItem = photoItems.get(position);

                // Joined from server, bucket and file name with slashes. For example, server
                // "12", bucket "ab" and name "x.png" give a path ending in "img12/ab/x.png".
                String frameUrl = "http://imagizer.imageshack.us/a/img" + imageItem.server + "/" + imageItem.bucket + "/"
                        + imageItem.filename;

                final Intent iReturn = new Intent();
                iReturn.putExtra("FrameID", frameUrl);
                setResult(RESULT_OK, iReturn);
                finish();

            }
        });
        registerForContextMenu(gridView);


        // Cached rows win: only an empty table starts a download, and the download fills the table
        // that later visits read from.
        if (frameDatabase.getAllFrames().size() > 0) {

            photoItems = frameDatabase.getAllFrames();

            gridAdapter = new ImageGridAdapter(this, photoItems);
            gridView.setAdapter(gridAdapter);

        } else {
            photoListLoader = new PhotoListLoader();
            photoListLoader.execute();
        }

    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kidframes_gridview_photo_frame);

        setupGridView();

        setupAdView();

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // A download still running shows its dialog in this instance's window, and a new
        // instance starts its own.
        if (photoListLoader != null) {
            // cancel(false) does not interrupt the worker. doInBackground checks isCancelled after
            // the fetch and skips the database writes, and AsyncTask skips onPostExecute for a
            // cancelled task.
            photoListLoader.cancel(false);
            photoListLoader.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Returns 1 when the fetch produced data and was not cancelled, 0 otherwise. onPostExecute
     * then either refreshes the grid or offers a retry.
     */
    public class PhotoListLoader extends AsyncTask<Void, Void, Integer> {
        private ImageGridAdapter photoAdapter;
        private ProgressDialog progressDialog;

        protected Integer doInBackground(Void... voids) {
            int success = 0;
            // The album id comes from a decoded string resource, and the query asks for up to
            // 10000 items in one response.
            String albumUrl = "http://api.imageshack.us/v2/albums/" + ConfigStringHelper.decode(getResources().getString(R.string.ID_JVIEW)) + "?limit=10000";
            String fetchData = FrameParser.fetchUrl(albumUrl);
            // Replaces the field with a database on the application context; onPostExecute later
            // reads back from this same instance.
            frameDatabase = new FrameDatabase(getApplicationContext());
            if (fetchData != null && !isCancelled()) {
                photoItems = FrameParser.parseFrames(fetchData);
                // open, the inserts and finishTransaction run in this order, and each parsed item
                // is inserted.
                frameDatabase.open();
                for (int i = 0; i < photoItems.size(); i++) {
                    frameDatabase.insertFrame(photoItems.get(i));
                }
                frameDatabase.finishTransaction();
                success = 1;

            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Full-screen and not cancelable, so the grid can't be used until onPostExecute
            // dismisses it on either branch.
            progressDialog = new ProgressDialog(KidFramesGridViewPhotoFrame.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            progressDialog.setMessage("Downloading Data...");
            progressDialog.setCancelable(false);

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(final Integer result) {

            // A result of 1 only means the fetch returned data. The toast and grid refresh also
            // need at least one parsed item, and the grid is rebuilt from the database rather than
            // from the parsed list.
            if (result == 1) {
                progressDialog.dismiss();
                if (photoItems != null && photoItems.size() > 0) {
                    Toast.makeText(KidFramesGridViewPhotoFrame.this, getResources().getString(R.string.Update_Data_ThanhCong), Toast.LENGTH_LONG).show();

                    photoItems = frameDatabase.getAllFrames();
                    photoAdapter = new ImageGridAdapter(KidFramesGridViewPhotoFrame.this, photoItems);
                    gridView.setAdapter(photoAdapter);
                }
            } else {
                progressDialog.dismiss();
                final AlertDialog alertDialog = new AlertDialog.Builder(KidFramesGridViewPhotoFrame.this).create();
                alertDialog.setTitle(getResources().getString(R.string.Thong_Bao));
                alertDialog.setMessage(getResources().getString(R.string.Text_KetNoi_Internet));
                // Retry starts a fresh PhotoListLoader and stores it in photoListLoader, so
                // onDestroy cancels the newest one; an AsyncTask can't be executed twice.
                alertDialog.setButton(getResources().getString(R.string.Button_Thu_Lai), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        photoListLoader = new PhotoListLoader();
                        photoListLoader.execute();

                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }

    }

}
