/*
 * Shows the app version and the bundled libraries, grouped by license. Each group has a heading
 * with the license name and one button per library, and tapping a button opens LicenseActivity for
 * that library. onCreate assigns bodyLayout before looping over LibraryManager's license types.
 * addLicenseType then calls addLibrary for each library, so views are appended in the order the
 * types and libraries are iterated.
 */
package com.elrotor.pisscall_nightnox.android.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.R;
import com.elrotor.pisscall_nightnox.android.license.Library;
import com.elrotor.pisscall_nightnox.android.license.LibraryManager;
import com.elrotor.pisscall_nightnox.android.license.LicenseActivity;
import com.elrotor.pisscall_nightnox.android.license.LicenseType;

public class AboutActivity extends AppCompatActivity {

    /**
     * Shared container that addLicenseType and addLibrary append to; it must be assigned before
     * either of them runs.
     */
    private LinearLayout bodyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Button closeButton = findViewById(R.id.about_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bodyLayout = findViewById(R.id.about_body_layout);

        TextView versionView = findViewById(R.id.about_version_view);
        // The version comes from this app's own package info. If that lookup fails, the stack
        // trace is printed and the label is left blank.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText(getString(R.string.about_version_format, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionView.setText("");
        }

        LibraryManager libraryManager = new LibraryManager();

        for (LicenseType licenseType : libraryManager.getLicenseTypes()) {
            addLicenseType(licenseType);
        }
    }

    private void addLicenseType(@NonNull final LicenseType licenseType) {

        TextView licenseNameView = new TextView(this);
        licenseNameView.setText(licenseType.getLicenseName());
        licenseNameView.setTextAppearance(this, R.style.TextAppearance_AppCompat_Medium);
        // Padding is in pixels; the 10 px left inset sets group headings apart from the library
        // buttons below them.
        licenseNameView.setPadding(10, 0, 0, 0);
        bodyLayout.addView(licenseNameView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Each heading is added before its libraries, so every group's buttons sit directly under
        // its license name.
        for (final Library library : licenseType.getLibraries()) {
            addLibrary(library);
        }
    }

    private void addLibrary(@NonNull final Library library) {

        Button libraryButton = new Button(this);
        libraryButton.setText(library.getName());
        // This keeps the library name in its own letter case instead of upper-casing it with the
        // button style.
        libraryButton.setAllCaps(false);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the chosen library's license file id and name under these keys,
                // captured from the final library variable.
                Intent intent = new Intent(getApplicationContext(), LicenseActivity.class);
                intent.putExtra(LicenseActivity.ARG_LICENSE_FILE_ID, library.getLicenseFileId());
                intent.putExtra(LicenseActivity.ARG_LIBRARY_NAME, library.getName());
                startActivity(intent);
            }
        });
        bodyLayout.addView(libraryButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
