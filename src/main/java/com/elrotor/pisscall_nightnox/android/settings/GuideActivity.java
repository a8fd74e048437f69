/*
 * Shows a guide page bundled in the app's assets in a WebView, with a close button that finishes
 * the activity.
 */
package com.elrotor.pisscall_nightnox.android.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.elrotor.pisscall_nightnox.android.R;

public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        Button closeButton = findViewById(R.id.guide_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebView guideWebView = findViewById(R.id.guide_web_view);
        // The android_asset path loads the page from inside the app package rather than from the
        // network.
        guideWebView.loadUrl("file:///android_asset/guide.html");
    }
}
