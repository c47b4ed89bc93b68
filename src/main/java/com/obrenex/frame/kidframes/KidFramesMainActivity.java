/*
 * Composes a user photo with a decorative frame and saves the result as a PNG. The photo comes
 * from the launching intent, the camera (request 1) or the gallery (request 2). It is shown in the
 * gesture view after decodeSampledBitmap scales it to fit a quarter of the heap. The frame URL
 * comes back from KidFramesGridViewPhotoFrame (request 3) and is loaded into frameImageView.
 * saveImage captures captureLayout's drawing cache, writes it on a worker thread, then shows a
 * preview dialog whose button ends the activity. An interstitial ad is loaded in onCreate and may
 * be shown before the frame picker opens or before the activity finishes.
 */
package com.obrenex.frame.kidframes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obrenex.frame.kidframes.d.SimpleImageLoader;
import com.obrenex.frame.kidframes.showimagezoomrouter.KidFramesImageMapGestureView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KidFramesMainActivity extends Activity {

    private BitmapDrawable previewDrawable;

    private ProgressBar progressBar;
    SimpleImageLoader frameLoader;

    private KidFramesImageMapGestureView mapGestureView;

    private ImageView saveImageView = null;
    private FrameLayout captureLayout = null;
    private ImageView frameImageView = null;

    private Button backButton;

    private Dialog saveDialog;

    /**
     * Static, so the last decoded photo is shared across instances; onCreate recycles it before
     * decoding a new one, and decodeSampledBitmap overwrites it.
     */
    private static Bitmap decodedBitmap;

    /**
     * Set together with previewDrawable before the write starts, so the file and the preview show
     * the same captured image.
     */
    private Bitmap capturedBitmap;
    private String fileName;
    private File imageFile;

    private InterstitialAd interstitialAd;
    /**
     * Starts at 1 and the frame button increments it before testing, so only the tap that brings
     * it to 2 can show the ad.
     */
    private int clickCount = 1;

    @SuppressLint("SdCardPath")
    private void setupSaveDialog() {

        saveDialog = new Dialog(this);
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.transperant));
        saveDialog.setCancelable(false);
        saveDialog.setContentView(R.layout.kidframes_dialog_save);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        backButton = saveDialog.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final AlertDialog alertDialog = new AlertDialog.Builder(KidFramesMainActivity.this).create();
                alertDialog.setTitle(getResources().getString(R.string.Thanh_Cong));
                alertDialog.setMessage(getResources().getString(R.string.Save_File_Sucsecfull));
                alertDialog.setCancelable(false);
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The callback set here replaces the one from loadInterstitialAd, so
                        // finishing waits until the ad is dismissed. Without a loaded ad the
                        // activity finishes at once.
                        if (interstitialAd != null) {
                            interstitialAd.show(KidFramesMainActivity.this);
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    super.onAdDismissedFullScreenContent();
                                    alertDialog.dismiss();
                                    finish();

                                    interstitialAd = null;
                                }
                            });
                        } else {
                            alertDialog.dismiss();
                            finish();
                        }
                    }
                });
                alertDialog.show();
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Set by createImageFile and read when the camera returns on Android N or later; empty until a
     * capture is started.
     */
    private String currentPhotoPath = "";

    /**
     * File.createTempFile adds its own characters between prefix and suffix, so each call yields a
     * new file in the app-specific Pictures folder.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "Image_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the path to load the captured photo later
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }


    @SuppressLint("SimpleDateFormat")
    private void saveImage() {

        setupSaveDialog();
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + "/" + getResources().getString(R.string.File_Name) + "/");
            path.mkdirs();

            Calendar cal = Calendar.getInstance();
            fileName = "KidFrames" + "_" + (new SimpleDateFormat("MM_dd_yyyy_hh_mm_ss")).format(cal.getTime()) + ".png";
            imageFile = new File(path, fileName);
            if (!imageFile.exists() && path.canWrite()) {

                new AsyncTask<Void, Void, Integer>() {

                    private FileOutputStream fileOutputStream;
                    private ProgressDialog progressDialog;

                    @Override
                    protected void onPreExecute() {
                        progressDialog = new ProgressDialog(KidFramesMainActivity.this);
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setMessage("Saving image...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The drawing cache of captureLayout holds the photo and the frame
                        // composed together, which is what gets written. Views are only touched
                        // here, on the main thread.
                        captureLayout.setDrawingCacheEnabled(true);
                        capturedBitmap = captureLayout.getDrawingCache();
                        previewDrawable = new BitmapDrawable(capturedBitmap);
                        saveImageView = saveDialog.findViewById(R.id.img_save);
                    }

                    protected Integer doInBackground(Void... voids) {

                        int success = 0;
                        try {
                            fileOutputStream = new FileOutputStream(imageFile, true);
                            if (fileOutputStream != null) {
                                // PNG is lossless, so the encoder ignores the quality value 100.
                                capturedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                                success = 1;
                            }

                            fileOutputStream.flush();

                        } catch (FileNotFoundException fileNotFoundException) {
                            fileNotFoundException.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fileOutputStream != null) fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return success;
                    }

                    protected void onPostExecute(Integer result) {

                        // On success the file goes to the media scanner and the composed bitmap is
                        // shown in the save dialog; on failure only a toast appears.
                        if (result == 1) {

                            scanMediaFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    + File.separator + "/" + getResources().getString(R.string.File_Name) + "/"
                                    + fileName);
                            saveImageView.setBackgroundDrawable(previewDrawable);

                            progressDialog.dismiss();
                            saveDialog.show();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "There was a problem ! Please try again later !", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
            }
        } else {

            Log.i("Error : ", "Errror Show : Save Image View");
        }
    }

    /**
     * Asks the media scanner to index imageFile so galleries list it; the completion callback does
     * nothing and any exception is ignored.
     */
    private void scanMediaFile(String path) {
        try {
            MediaScannerConnection.scanFile(KidFramesMainActivity.this, new String[]{imageFile.toString()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception ex) {
        }
    }



    /**
     * Does nothing if no app handles the capture intent, and returns early if the target file
     * can't be created. The FileProvider authority is the package name plus .provider and must
     * match the provider serving this file. The camera writes to that Uri and reports back under
     * request code 1.
     */
    private void dispatchTakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                return;
            }

            // Continue only if the File was successfully created
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request codes: 3 is the frame picker, 1 the camera, 2 the gallery. A result other than
        // RESULT_OK is ignored.
        if (requestCode == 3 && resultCode == RESULT_OK) {

            // The picker's FrameID extra is the frame's image URL; frameLoader loads it into
            // frameImageView, with progressBar passed along.
            frameLoader.load(data.getStringExtra("FrameID"), frameImageView, progressBar);

        } else if (requestCode == 1 && resultCode == RESULT_OK) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                mapGestureView.setImageBitmap(decodeSampledBitmap(currentPhotoPath));
            } else {
                // Before Android N the camera button wrote to a fixed Image_Date.jpg in the
                // external storage root, so that name is searched for there.
                File[] listFile = new File(Environment.getExternalStorageDirectory().toString()).listFiles();
                for (File file : listFile) {
                    if (file.getName().equals("Image_Date.jpg")) {
                        File f = new File(Environment.getExternalStorageDirectory(),
                                "Image_Date.jpg");
                        mapGestureView.setImageBitmap(decodeSampledBitmap(f.toString()));
                    }
                }
            }


        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The path comes from the DATA column of the picked item's media row and is
                    // decoded from the file system; any exception is printed and the photo stays
                    // as it was.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        cursor.close();
                        mapGestureView.setImageBitmap(decodeSampledBitmap(picturePath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kidframes_activity_main);

        frameLoader = new SimpleImageLoader(this);

        // khoi tao ImageMapMovement
        mapGestureView = findViewById(R.id.imageView1);
        captureLayout = findViewById(R.id.relativelayout_save);
        frameImageView = findViewById(R.id.img_frame);

        // Tien Trinh Loading
        progressBar = findViewById(R.id.loadhienthiframe);
        // hien thi anh
        String imagePath = getIntent().getExtras().getString("ID_Image_ShowID");
        if (imagePath != null) {

            // Recycling the shared static bitmap first frees the previous photo's memory before a
            // new full decode.
            if (decodedBitmap != null) {
                decodedBitmap.recycle();
                decodedBitmap = null;
            }

            try {
                mapGestureView.setImageBitmap(decodeSampledBitmap(imagePath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        ImageView button_take_Camera = findViewById(R.id.btn_take_camera);
        ImageView button_select_gallery = findViewById(R.id.btn_select_gallery);
        ImageView button_save = findViewById(R.id.btn_save);
        ImageView button_Open_frame = findViewById(R.id.btn_gridview);

        button_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                saveImage();

            }
        });
        button_Open_frame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Worked through: the first tap raises clickCount from 1 to 2. If an ad is loaded,
                // it is shown, and the picker opens only after the ad is dismissed. Later taps
                // give 3, 4 and so on and open the picker directly.
                clickCount = clickCount + 1;

                if (interstitialAd != null && clickCount == 2) {
                    interstitialAd.show(KidFramesMainActivity.this);
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            super.onAdDismissedFullScreenContent();

                            Intent i = new Intent(KidFramesMainActivity.this, KidFramesGridViewPhotoFrame.class);
                            startActivityForResult(i, 3);

                            interstitialAd = null;
                            // Requests a new ad after dismissal so the save flow can show one
                            // later.
                            loadInterstitialAd();
                        }
                    });
                } else {
                    Intent i = new Intent(KidFramesMainActivity.this, KidFramesGridViewPhotoFrame.class);
                    startActivityForResult(i, 3);
                }
            }
        });
        button_take_Camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // On Android N or later the photo goes through a FileProvider Uri. Older versions
                // pass a file Uri to the fixed Image_Date.jpg in the external storage root, which
                // each capture overwrites.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dispatchTakePicture();
                } else {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                "Image_Date.jpg")));
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        button_select_gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, 2);
                } catch (Exception e) {
                }
            }
        });

        loadInterstitialAd();
    }

    /**
     * Stores the loaded ad in interstitialAd and clears the field when the ad is dismissed, fails
     * to show or fails to load. Both show sites check for null first, so a cleared ad is not shown
     * again.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,
                getResources().getString(R.string.Unit_Admob_To_ID),
                adRequest,
                new InterstitialAdLoadCallback(){
                    @Override
                    public void onAdLoaded(final InterstitialAd ads) {
                        interstitialAd = ads;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show." + adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("Error Load Full Panner ", "onAdFailedToLoad: " + loadAdError.getMessage());

                        interstitialAd = null;
                    }
                });

    }

    /**
     * Reads only the image bounds first, then picks an inSampleSize so the decoded bitmap, at 4
     * bytes a pixel, fits in a quarter of the heap, and decodes again with it. The result is
     * stored in the static decodedBitmap and returned; an IOException returns null.
     */
    public Bitmap decodeSampledBitmap(String imagePath) {

        decodedBitmap = null;

            try {

                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;

                FileInputStream fileInputStream = new FileInputStream(imagePath);
                try {
                    BitmapFactory.decodeStream(fileInputStream, null, bounds);
                } finally {
                    fileInputStream.close();
                }

                // A quarter of the heap. For example, a 64 MiB heap gives 67108864 / 100 * 25 =
                // 16777200 bytes.
                int maxBytes = (int) (Runtime.getRuntime().maxMemory() / 100 * 25);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    int sampleSize = 1;
                    // Example with maxBytes 16777200 and a 4000 x 3000 image: at 1 the estimate is
                    // 48000000, too large. At 2 it is 2000 * 1500 * 4 = 12000000, so the loop
                    // stops at 2.
                    while (bounds.outWidth / sampleSize * (bounds.outHeight / sampleSize) * 4 > maxBytes)
                        sampleSize *= 2;

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;
                    FileInputStream sampledStream = new FileInputStream(imagePath);
                    try {
                        decodedBitmap = BitmapFactory.decodeStream(sampledStream, null, opts);
                    } finally {
                        sampledStream.close();
                    }

                } else {

                    // Starts at 2 and grows 2, 8, 32, all powers of two. For an 8000 x 6000 image
                    // and the same 16777200 bytes: at 2 the estimate is 48000000, too large. At 8
                    // it is 1000 * 750 * 4 = 3000000, so 8 is used.
                    int sampleSize = 2;
                    while (bounds.outWidth / sampleSize * (bounds.outHeight / sampleSize) * 4 > maxBytes)
                        sampleSize *= 4;

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = sampleSize;

                    FileInputStream sampledStream = new FileInputStream(imagePath);
                    try {
                        decodedBitmap = BitmapFactory.decodeStream(sampledStream, null, opts);
                    } finally {
                        sampledStream.close();
                    }
                }

            } catch (IOException e) {
            }

            return decodedBitmap;
    }

}
