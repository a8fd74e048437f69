/*
 * Shows one library's license. The library name and a raw resource id arrive as intent extras; the
 * name goes into a header text, and the resource's bytes are read and shown in the body text. A
 * missing intent, an empty name or an absent id extra ends the activity at once. A read
 * IOException shows a fixed message instead, and a close button finishes the activity.
 */
package com.elrotor.pisscall_nightnox.android.license;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrotor.pisscall_nightnox.android.R;

import java.io.IOException;
import java.io.InputStream;

public class LicenseActivity extends AppCompatActivity {

    public static final String ARG_LIBRARY_NAME = "libraryName";
    public static final String ARG_LICENSE_FILE_ID = "licenseFileId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        // 預かってきたidのライセンスを表示する。その他の表示はscrollviewで表示する
        Intent i = getIntent();

        if (i == null) {
            finish();
            return;
        }
        // ライセンス名が取れなければ終了
        String libraryName = i.getStringExtra(ARG_LIBRARY_NAME);
        // TextUtils.isEmpty treats both null and "" as missing, so either one ends the activity.
        if (TextUtils.isEmpty(libraryName)) {
            finish();
            return;
        }
        // ライセンステキストのresourceIdが渡されなければ終了
        if (! i.hasExtra(ARG_LICENSE_FILE_ID)) {
            finish();
            return;
        }
        int licenseFileId = i.getIntExtra(ARG_LICENSE_FILE_ID, 0);

        // ライブラリ名をセット
        TextView libraryNameText = findViewById(R.id.license_library_name);
        libraryNameText.setText(libraryName);

        // 閉じるボタン：押されたら終了する
        Button closeButton = findViewById(R.id.license_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close process
                finish();
            }
        });

        // scrollableView中のライセンステキスト部分に読み込んできたファイルを表示
        TextView licenseBodyText = findViewById(R.id.license_body);
        InputStream ins = null;
        // ライセンスファイル読み込み
        try {
            ins = getResources().openRawResource(licenseFileId);
            // The buffer is sized by available(), and the bytes are decoded with the platform
            // default charset.
            byte[] licenseBytes = new byte[ins.available()];
            ins.read(licenseBytes);
            licenseBodyText.setText(new String(licenseBytes));
        } catch (IOException e) {
            e.printStackTrace();
            licenseBodyText.setText(R.string.license_file_cant_read);
        } finally {
            // close handling
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
