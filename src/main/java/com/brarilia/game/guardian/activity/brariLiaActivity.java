/*
 * Sends command lines to a "su" process through its standard input, one per line. chmodAsRoot
 * builds chmod lines with shellQuote and runs them on the calling thread, blocking until the shell
 * exits; runInRootShellInBackground runs the same lines on an AsyncTask instead. Errors from
 * starting or waiting for the process are printed and dropped, so callers get no signal that a
 * command failed.
 */
package com.brarilia.game.guardian.activity;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base class of the application's activities: the support library's
 * activity, with its action bar, and the root shell that opens app data.
 */
public class brariLiaActivity extends AppCompatActivity {

    /**
     * Quotes a path so the shell treats it as a single argument
     */
    protected static String shellQuote(String s) {
        // Closes the quote, adds an escaped quote and reopens it, so it's becomes 'it'\''s';
        // inside single quotes the shell expands nothing.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Method used to run command lines in a root shell, waiting until it exits
     * @param commands - the command lines
     */
    protected static void runInRootShell(List<String> commands) {
        try {
            //Start a root shell
            Process p = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            for (String command : commands) {
                os.writeBytes(command + "\n");
            }
            os.writeBytes("exit\n");
            os.writeBytes("exit\n");
            os.flush();
            // Blocks the calling thread until su exits; destroy then releases the process.
            p.waitFor();
            p.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to run command lines in a root shell in the background,
     * ahead of the tasks executed after this call
     * @param commands - the command lines
     */
    protected static void runInRootShellInBackground(final List<String> commands) {
        // execute() uses AsyncTask's default serial executor, which is what puts these commands
        // ahead of tasks started after this call.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runInRootShell(commands);
                return null;
            }
        }.execute();
    }

    /**
     * Method used to make the chmod command lines for files
     * @param mode - chmod mode, such as 777
     * @param paths - files to change
     */
    protected static List<String> chmodCommands(String mode, Iterable<String> paths) {
        List<String> commands = new ArrayList<>();
        for (String path : paths) {
            // Example: mode "777" and path "/data/data/a b" give chmod 777 '/data/data/a b'. Only
            // the path is quoted, so the mode must be a plain mode string.
            commands.add("chmod " + mode + " " + shellQuote(path));
        }
        return commands;
    }

    /**
     * Method used to change the mode of one file through a root shell
     * @param mode - chmod mode, such as 777
     * @param path - file to change
     */
    protected void chmodAsRoot(String mode, String path) {
        // Runs on the caller's thread, so the mode has changed by the time this returns.
        runInRootShell(chmodCommands(mode, Collections.singletonList(path)));
    }
}
