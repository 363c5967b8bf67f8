/*
 * Shows a short toast confirming that a video status was saved when the activity is started with
 * the converted flag; otherwise onCreate does only the base activity setup.
 */
package com.mitatec.statusmaker.Activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mitatec.statusmaker.AppConstants;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AudioEditActivity returns here with EXTRA_CONVERTED once a conversion has finished.
        if (getIntent().getBooleanExtra(AppConstants.EXTRA_CONVERTED, false)) {
            Toast.makeText(this, "Your video status is saved", Toast.LENGTH_SHORT).show();
        }
    }
}
