/*
 * Opens an app's SQLite file read-only and fills a one-line-per-item list. With no table extra the
 * list holds the table names; with one it holds a header of column names, then each row joined
 * with " | ". onCreate widens the file's mode through the root shell before opening it, and onStop
 * sets 660 again, so the file is readable only between those two calls. Tapping a table starts a
 * new instance of this same activity with the original extras plus the table name, which switches
 * that instance into row mode.
 */
package com.brarilia.game.guardian.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.Utils;

import java.util.ArrayList;

/**
 * DatabaseActivity: lists the tables of one database of the selected
 * application, or, given Utils.EXTRA_DATABASE_TABLE, the rows of that table
 * (column names first). The file is opened through a root shell while it is viewed.
 */
public class DatabaseActivity extends brariLiaActivity {

    /**
     * Starts empty rather than null because onStop passes it to shellQuote, which calls replace on
     * it; when onCreate returns early for missing extras it stays empty.
     */
    private String databasePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        String appPackage = extras.getString(Utils.EXTRA_PACKAGE_NAME);
        String databaseName = extras.getString(Utils.EXTRA_DATABASE_NAME);
        String table = extras.getString(Utils.EXTRA_DATABASE_TABLE);
        // Example: package "com.example.notes" and database "notes.db" give <data
        // dir>/data/com.example.notes/<Utils.DATABASES>/notes.db.
        databasePath = Environment.getDataDirectory().toString() + "/data/" + appPackage + "/"
                + Utils.DATABASES + "/" + databaseName;
        // Title and subtitle move down one level in row mode: the table over its database, instead
        // of the database over its package.
        getSupportActionBar().setTitle(table == null ? databaseName : table);
        getSupportActionBar().setSubtitle(table == null ? appPackage : databaseName);

        // Must come before openDatabase; runInRootShell waits for the shell to exit, so the mode
        // has already changed when the next lines open the file.
        chmodAsRoot("777", databasePath);
        ArrayList<String> items = new ArrayList<>();
        try {
            // A SQLiteException from opening or querying becomes a toast; the list then shows
            // whatever was read before the failure, possibly nothing.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
            try {
                if (table == null) {
                    // Only entries of type 'table' are kept, sorted by name, so indexes and views
                    // stay out of the list.
                    readColumn(db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name",
                            new String[]{"table"}), items);
                } else {
                    // The tapped name is quoted as an identifier: every double quote is doubled
                    // and the whole is wrapped in double quotes, so my"t becomes "my""t".
                    readRows(db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null), items);
                }
            } finally {
                // Closed in finally so a failing query still releases the database.
                db.close();
            }
        } catch (SQLiteException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        ListView lvDatabaseItems = (ListView) findViewById(R.id.lvDatabaseItems);
        lvDatabaseItems.setAdapter(new ArrayAdapter<>(this, R.layout.simple_list_item_1, items));
        if (table == null) {
            // Only the table list gets a listener; rows in row mode open nothing.
            lvDatabaseItems.setOnItemClickListener(onTableClickListener);
        }
    }

    /**
     * Reads column 0 of each row as text, which for the table query is the name, then closes the
     * cursor.
     */
    private static void readColumn(Cursor cursor, ArrayList<String> items) {
        while (cursor.moveToNext()) {
            items.add(cursor.getString(0));
        }
        cursor.close();
    }

    /**
     * The header goes first even when the table is empty, so an empty table still shows its column
     * names. A blob value is shown as its byte count, e.g. a 16-byte blob reads BLOB(16); every
     * other value comes from getString.
     */
    private static void readRows(Cursor cursor, ArrayList<String> items) {
        items.add(join(cursor.getColumnNames()));
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                        ? "BLOB(" + cursor.getBlob(i).length + ")" : cursor.getString(i);
            }
            items.add(join(row));
        }
        cursor.close();
    }

    /**
     * The separator is added only once the builder holds text, so {"id", "text"} gives "id |
     * text".
     */
    private static String join(String[] values) {
        StringBuilder line = new StringBuilder();
        for (String value : values) {
            line.append(line.length() > 0 ? " | " : "").append(value);
        }
        return line.toString();
    }

    /**
     * OnTable Click Listener: shows the rows of the tapped table
     */
    AdapterView.OnItemClickListener onTableClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Copying the current extras keeps the package and database name, so the new instance
            // builds the same path; the table extra is added on top.
            Intent i = new Intent(getApplicationContext(), DatabaseActivity.class);
            i.putExtras(getIntent());
            i.putExtra(Utils.EXTRA_DATABASE_TABLE, (String) parent.getItemAtPosition(position));
            startActivity(i);
        }
    };

    /**
     * Here the database's permission is taken back
     */
    @Override
    protected void onStop() {
        super.onStop();
        // When a table is tapped, Android stops this instance after the new one is shown, so the
        // new instance has already read and closed the file in its own onCreate before this resets
        // the mode.
        chmodAsRoot("660", databasePath);
    }
}
