/*
 * Shows one file's whole content as UTF-8 text. Like the database view, onCreate widens the file's
 * mode through the root shell before reading, and onStop sets it back to 660; an IOException while
 * reading is shown in place of the text.
 */
package com.brarilia.game.guardian.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileActivity: shows the text of one file of the selected application,
 * opened through a root shell while it is viewed.
 */
public class FileActivity extends brariLiaActivity {

    /**
     * Empty rather than null so onStop's chmod, which quotes the path with replace, doesn't fail
     * when onCreate returned early.
     */
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        filePath = extras.getString(Utils.EXTRA_FILE_PATH);
        getSupportActionBar().setTitle(new File(filePath).getName());
        getSupportActionBar().setSubtitle(extras.getString(Utils.EXTRA_PACKAGE_NAME));

        chmodAsRoot("777", filePath);
        TextView tvFileText = (TextView) findViewById(R.id.tvFileText);
        try {
            tvFileText.setText(readText(filePath));
        } catch (IOException e) {
            tvFileText.setText(e.toString());
        }
    }

    /**
     * Collects all bytes first and decodes them once at the end, so a multi-byte UTF-8 character
     * split across two 8 KB reads still decodes correctly. The loop ends when read returns -1 at
     * end of file.
     */
    private static String readText(String path) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        return text.toString("UTF-8");
    }

    /**
     * Here the file's permission is taken back
     */
    @Override
    protected void onStop() {
        super.onStop();
        chmodAsRoot("660", filePath);
    }
}
