package com.brarilia.game.guardian.activity;

import android.support.v7.app.AppCompatActivity;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base class of the application's activities: the support library's
 * activity, with its action bar.
 */
public class brariLiaActivity extends AppCompatActivity {

    /**
     * Method used to change the mode of one file through a root shell
     * @param mode - chmod mode, such as 777
     * @param path - file to change
     */
    protected void chmodAsRoot(String mode, String path) {
        try {
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            os.writeBytes("chmod " + mode + " '" + path.replace("'", "'\\''") + "'\n");
            os.writeBytes("exit\n");
            os.flush();
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
