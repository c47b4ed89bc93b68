/*
 * Starts the main editing screen with no photo chosen and finishes at once, so Back does not
 * return here.
 */
package com.obrenex.frame.kidframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the main screen with the extras it reads. No photo is chosen yet, so "ID_Image_ShowID"
 * is null.
 */
public class KidFramesLauncherActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, KidFramesMainActivity.class);
        // The cast selects the String overload; a bare null would be ambiguous.
        intent.putExtra("ID_Image_ShowID", (String) null);
        startActivity(intent);
        finish();
    }
}
