/*
 * Shows and edits the entries of another app's SharedPreferences XML file, named by the package
 * and preference extras. While the screen is in use, runAsRoot uses a root shell to give this
 * app's uid group read and write access to that file, and onStop gives the group back to the
 * file's owner. GetAppSharedPreferenceFiles pull-parses the file into SharedPreference rows off
 * the UI thread. Tapping a row opens an edit dialog whose Save rewrites the value through DOM and
 * writes the file, then reloads the list. The search text is kept in filter so that each reload
 * applies it again.
 */
package com.brarilia.game.guardian.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilia.game.guardian.R;
import com.brarilia.game.guardian.Utils;
import com.brarilia.game.guardian.adapter.SharedPreferenceArrayAdapter;
import com.brarilia.game.guardian.model.SharedPreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SharedPreferenceActivity extends brariLiaActivity {

    SharedPreferenceArrayAdapter sharedPreferenceArrayAdapter;
    List<SharedPreference> sharedPreferenceList = new ArrayList<>();
    ListView lvSharedPreference;
    EditText inputSearch;
    LinearLayout llSharedPreference;
    ProgressBar pbLoading;
    RelativeLayout rlMain;
    AdView mAdView;
    /**
     * Current search text; onPostExecute applies it again after every reload so a refresh keeps
     * the user's filter.
     */
    String filter = "";
    /**
     * Filled from the intent extras in onCreate. Together with APP_PREFERENCE it forms the path
     * data dir + /data/ + package + / + SHARED_PREFS + / + preference, which the reader, the
     * writer and runAsRoot all build in the same way.
     */
    private String APP_PACKAGE = "";
    private String APP_PREFERENCE = "";
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            final SharedPreference sharedPreference = sharedPreferenceArrayAdapter.get(position);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SharedPreferenceActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            // The dialog view is inflated without a parent because AlertDialog.Builder.setView
            // attaches it.
            final View dialogView = inflater.inflate(R.layout.dialog_edit_key, null);
            dialogBuilder.setTitle("Edit " + sharedPreference.getKey());
            dialogBuilder.setView(dialogView);

            TextView tvType = (TextView) dialogView.findViewById(R.id.tvType);
            tvType.setText(sharedPreference.getType());

            final EditText etValue = (EditText) dialogView.findViewById(R.id.etValue);
            etValue.setText(sharedPreference.getValue());

            // The keyboard follows the type name: int and long get digits only, float also allows
            // a decimal point, and string keeps the layout's default input type.
            if (sharedPreference.getType().contains("int") || sharedPreference.getType().contains("long")) {
                etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (sharedPreference.getType().contains("float")) {
                etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            SwitchCompat scBoolean = (SwitchCompat) dialogView.findViewById(R.id.scBoolean);
            // For booleans the switch takes the place of the text field but writes "true" or
            // "false" into etValue, so Save always reads the new value from etValue for every
            // type.
            if (sharedPreference.getType().contains("boolean")) {
                etValue.setVisibility(View.GONE);
                scBoolean.setVisibility(View.VISIBLE);
                scBoolean.setChecked(Boolean.parseBoolean(sharedPreference.getValue()));
                scBoolean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        etValue.setText(isChecked ? "true" : "false");
                    }
                });
            }

            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        // The path is built the same way as in runAsRoot, so reading and writing
                        // rely on the group access granted there.
                        File file = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS + "/" + APP_PREFERENCE);
                        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        docFactory.setExpandEntityReferences(false);
                        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(file);

                        // The document's children are the root element; the loop then visits that
                        // element's children, which are the entries plus text nodes between them.
                        // Text nodes have no attributes, so the null check below skips them.
                        NodeList mainNodes = doc.getChildNodes();

                        for(int i = 0; i < mainNodes.getLength(); i++) {

                            NodeList subNodes = mainNodes.item(i).getChildNodes();
                            for (int j = 0; j < subNodes.getLength(); j++) {
                                Node node = subNodes.item(j);

                                NamedNodeMap namedNodeMap = node.getAttributes();

                                if (namedNodeMap != null) {
                                    // The first attribute is taken as the entry's key and, for
                                    // scalar entries, the second attribute is taken as its value.
                                    String keyAttribute = namedNodeMap.item(0).getNodeValue();

                                    if (keyAttribute.equals(sharedPreference.getKey())) {
                                        if (node.getNodeName().contains("int") || node.getNodeName().contains("boolean") || node.getNodeName().contains("float") || node.getNodeName().contains("long")) {
                                            // node now points to the value attribute, so the
                                            // string check below tests that attribute's name and
                                            // does not write a second time. Example: for <int
                                            // name="coins" value="5"/>, only value is set, to the
                                            // edited text.
                                            node = namedNodeMap.item(1);
                                            node.setNodeValue(etValue.getText().toString());
                                        }

                                        if (node.getNodeName().contains("string")) {
                                            // String entries keep their value as element text, so
                                            // the whole text content is replaced.
                                            node.setTextContent(etValue.getText().toString());
                                        }
                                    }
                                }
                            }
                        }

                        TransformerFactory transformerFactory = TransformerFactory.newInstance();
                        Transformer transformer = transformerFactory.newTransformer();
                        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                        StreamResult result = new StreamResult(file);
                        DOMSource source = new DOMSource(doc);
                        // The transformed DOM overwrites the same file. Any parse, lookup or write
                        // failure ends in the toast, and the file is left as the failure found it.
                        transformer.transform(source, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SharedPreferenceActivity.this, "Not saved: " + e, Toast.LENGTH_LONG).show();
                    }
                    // The reload runs whether or not the save worked, so the list always shows
                    // what is in the file now.
                    new GetAppSharedPreferenceFiles().execute();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_preference);

        lvSharedPreference = (ListView) findViewById(R.id.lvSharedPreference);
        llSharedPreference = (LinearLayout) findViewById(R.id.llSharedPreference);
        inputSearch = (EditText) findViewById(R.id.inputSearch);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            this.APP_PACKAGE = extras.getString(Utils.EXTRA_PACKAGE_NAME);
            this.APP_PREFERENCE = extras.getString(Utils.EXTRA_PREFERENCE_NAME);

            try {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // If the package is not installed, the icon and title keep their defaults, while
                // the subtitle below is still set.
                getSupportActionBar().setIcon(Utils.appLogoResize(this, getPackageManager().getApplicationIcon(this.APP_PACKAGE)));
                getSupportActionBar().setTitle(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(this.APP_PACKAGE, 0)));
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            getSupportActionBar().setSubtitle(APP_PREFERENCE);
        } else {
            finish();
        }

        // Access is lent before the load task at the end of onCreate starts, so the reader can
        // open the file.
        runAsRoot(true);

        // Google analytics tracker
        ((brariLiaApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.spActivity))
                        .setAction(this.APP_PACKAGE)
                        .setLabel(this.APP_PREFERENCE)
                        .build()
        );

        rlMain = (RelativeLayout) findViewById(R.id.rlMain);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (Utils.showBannerAd(SharedPreferenceActivity.this)) {
                    mAdView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
                    lp.setMargins(0, 0, 0, Utils.dpToPx(getResources(), 50));
                    rlMain.setLayoutParams(lp);
                }
            }
        });

        sharedPreferenceArrayAdapter = new SharedPreferenceArrayAdapter(this, sharedPreferenceList);
        lvSharedPreference.setAdapter(sharedPreferenceArrayAdapter);
        lvSharedPreference.setOnItemClickListener(onItemClickListener);

        inputSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Typing narrows the visible rows through the adapter's filter without parsing the
                // file again.
                sharedPreferenceArrayAdapter.getFilter().filter(cs);
                filter = cs.toString();
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            public void afterTextChanged(Editable editable) {

            }
        });

        new GetAppSharedPreferenceFiles().execute();
    }

    /**
     * Lends the preference file to this app's group (mode 660) through a root shell, or gives it
     * back to its owner's group on stop. The shell runs in the background, ahead of the tasks
     * executed after this call
     */
    public void runAsRoot(boolean lend) {
        // Both commands get the path only in its shellQuote form. Example: with lend true the
        // shell runs chgrp <this app's uid> <path> and then chmod 660; with lend false chgrp takes
        // the owner uid that stat -c %u reports, so the group returns to the owner.
        String filePath = Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS + "/" + APP_PREFERENCE;
        String path = shellQuote(filePath);
        runInRootShellInBackground(Arrays.asList(
                "chgrp " + (lend ? Process.myUid() : "$(stat -c %u " + path + ")") + " " + path,
                "chmod 660 " + path));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        runAsRoot(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Giving access back each time the screen stops limits this app's group access to the file
        // to the time the screen is in use.
        runAsRoot(false);
    }

    public class GetAppSharedPreferenceFiles extends AsyncTask<Void, Void, ArrayList<SharedPreference>> {
        @Override
        protected void onPreExecute() {
            sharedPreferenceArrayAdapter.clear();
            pbLoading.setVisibility(View.VISIBLE);
            llSharedPreference.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<SharedPreference> doInBackground(Void... params) {
            ArrayList<SharedPreference> sharedPreferences = new ArrayList<>();

            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();

                File file = new File(Environment.getDataDirectory().toString() + "/data/" + APP_PACKAGE + "/" + Utils.SHARED_PREFS + "/" + APP_PREFERENCE);
                InputStream inputStream = new FileInputStream(file.getPath());
                InputStreamReader reader = new InputStreamReader(inputStream);
                xpp.setInput(reader);

                int eventType = xpp.getEventType();
                // A placeholder entry exists before any real one, so a TEXT or END_TAG event that
                // comes first has an object to act on; its null type keeps the TEXT branch from
                // using it.
                SharedPreference sharedPreference = new SharedPreference();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Tag names are matched by substring, so the root map element is never
                            // turned into an entry.
                            if (xpp.getName().contains("boolean") || xpp.getName().contains("int") || xpp.getName().contains("float") || xpp.getName().contains("long") || xpp.getName().contains("string")) {
                                sharedPreference = new SharedPreference();
                                sharedPreference.setType(xpp.getName());
                                // The pull parser reports attributes in document order, so index 0
                                // is read as the key and index 1 as the scalar value. Example:
                                // <long name="t" value="9"/> gives type long, key t and value "9".
                                sharedPreference.setKey(xpp.getAttributeValue(0));

                                if (xpp.getName().contains("boolean") || xpp.getName().contains("int") || xpp.getName().contains("float") || xpp.getName().contains("long")) {
                                    sharedPreference.setValue(xpp.getAttributeValue(1));
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            // Every closing tag except map adds the current entry, and a
                            // self-closing entry also produces END_TAG. Example: for <string
                            // name="k">abc</string>, START sets the type and key, TEXT sets abc,
                            // and END adds the entry.
                            if (!xpp.getName().contains("map")) {
                                sharedPreferences.add(sharedPreference);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Only string entries carry their value as element text
                            if (sharedPreference.getType() != null && sharedPreference.getType().contains("string") && xpp.getText().trim().length() > 0) {
                                sharedPreference.setValue(xpp.getText());
                            }
                            break;
                    }
                    eventType = xpp.next();
                }
                reader.close();
            } catch (Exception e) {
                System.out.println("XML Pasing Excpetion = " + e);
            }

            return sharedPreferences;
        }

        @Override
        protected void onPostExecute(ArrayList<SharedPreference> sharedPreferences) {
            super.onPostExecute(sharedPreferences);
            for (SharedPreference sharedPreference : sharedPreferences) {
                sharedPreferenceArrayAdapter.add(sharedPreference);
            }
            // Filtering again after the add calls keeps the visible rows in line with the search
            // box after a reload.
            sharedPreferenceArrayAdapter.getFilter().filter(filter);
            sharedPreferenceArrayAdapter.notifyDataSetChanged();
            pbLoading.setVisibility(View.GONE);
            llSharedPreference.setVisibility(View.VISIBLE);
        }
    }
}
