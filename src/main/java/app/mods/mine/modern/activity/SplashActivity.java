/*
 * Shows a splash screen while three JSON feeds are downloaded one after another, then opens
 * MainActivity with the parsed results. MapsTask, ModsTask and LinksTask each fetch on a
 * background thread and parse in onPostExecute on the UI thread. Each task's last step starts the
 * next one, and LinksTask ends by launching the main screen. The activity fields hold the shared
 * results and the task that is currently running, so a failed download or parse still moves the
 * chain on, leaving that field null or partly filled.
 */
package app.mods.mine.modern.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

import app.mods.mine.modern.R;
import app.mods.mine.modern.model.AppLink;
import app.mods.mine.modern.model.Link;
import app.mods.mine.modern.model.MapItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "ModernMaps";

    private ArrayList<MapItem> mapDetails, extraMaps;
    private ArrayList<Link> modsList;
    private ArrayList<AppLink> appLinks;
    private ProgressBar progressBar;
    /**
     * Always points at whichever task in the chain is running, because each onPostExecute
     * overwrites it when it starts the next task; this lets onDestroy cancel the right one.
     */
    private AsyncTask task;

    /**
     * Launching new activity
     */

    private void launchMainActivity() {
        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        Bundle args = new Bundle();
        // Appends the description-only matches after the title matches, so maps with "modern" in
        // their title come first in the list MainActivity receives; the merge is skipped when the
        // maps feed failed and either list is still null.
        if (mapDetails != null && extraMaps != null) {
            mapDetails.addAll(extraMaps);
        }
        // Any of these lists may be null when its feed failed to download or its JSON lacked the
        // top-level array, so MainActivity must handle missing lists under the "args" bundle.
        args.putParcelableArrayList("mapDetails", mapDetails);
        args.putParcelableArrayList("modsList", modsList);
        args.putParcelableArrayList("appLinks", appLinks);
        i.putExtra("args", args);
        startActivity(i);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        progressBar = (ProgressBar) findViewById(R.id.splash_screen_progress_bar);

        // The String[] is passed as the varargs array itself, which is why doInBackground can cast
        // its Object[] parameter to String[] without a ClassCastException.
        task = new MapsTask().execute(new String[]{"https://mods-server.example/mcworld.json"});
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the chain: a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, so the next task is never started and MainActivity is not launched.
        task.cancel(true);
        super.onDestroy();
    }

    class MapsTask extends AsyncTask {
        /**
         * Set only when download succeeds, so parseMaps checks this field rather than its
         * argument; both are the same string on success.
         */
        private String body;


        /**
         * Reads the whole response line by line; readLine strips line endings and each line gets
         * one "\n" back, so "a\r\nb" becomes "a\nb\n". Returns null on a bad URL or any I/O error,
         * including an HTTP error status that makes getInputStream throw.
         */
        protected String download(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                body = buffer.toString();
                return body;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return download((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            parseMaps((String) result);
        }

        /**
         * Rebuilds both map lists from the "maps" array; a JSONException from a missing key stops
         * the loop and keeps the items added so far.
         */
        protected void parseMaps(String result) {
            if (body != null) {
                try {
                    mapDetails = new ArrayList<>();
                    extraMaps = new ArrayList<>();

                    JSONObject parentObject = new JSONObject(body);
                    // getJSONArray and the getString calls below throw when a key is absent, so
                    // one malformed entry ends parsing for all later entries.
                    JSONArray parentArrayy = parentObject.getJSONArray("maps");


                    for (int i = 0; i < parentArrayy.length(); i++) {

                        ArrayList<String> imagesList = new ArrayList<>();

                        JSONObject finalObject = parentArrayy.getJSONObject(i);
                        JSONArray images = finalObject.getJSONArray("images");

                        for (int j = 0; j < images.length(); j++) {
                            JSONObject imageUrl = images.getJSONObject(j);
                            imagesList.add(imageUrl.getString("url"));

                        }

                        String id = finalObject.getString("id");
                        String name = finalObject.getString("title");
                        JSONArray downloadsArray = finalObject.getJSONArray("downloads");
                        // Sized from the feed, so an entry with an empty "downloads" array yields
                        // a zero-length array rather than null.
                        String[] downloadsLinks = new String[downloadsArray.length()];
                        for (int k = 0; k < downloadsArray.length(); k++) {
                            JSONObject obj = downloadsArray.getJSONObject(k);
                            downloadsLinks[k] = obj.getString("url");

                        }
                        String desc = finalObject.getString("text");

                        // Case-insensitive title match: "Modern House" goes to mapDetails.
                        if (name.toLowerCase().contains("modern")) {
                            mapDetails.add(new MapItem(imagesList, name, desc, downloadsLinks, id));
                        }

                        // Excludes title matches so no map lands in both lists: title "City" with
                        // text "A modern city" goes to extraMaps, and an entry mentioning "modern"
                        // in neither field is dropped.
                        if (desc.toLowerCase().contains("modern") && !name.toLowerCase().contains("modern")) {
                            extraMaps.add(new MapItem(imagesList, name, desc, downloadsLinks, id));
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Starts the next feed whether or not parsing succeeded, and replaces the stored task
            // so onDestroy cancels this new one.
            task = new ModsTask().execute(new String[]{"https://mods-server.example/adsTab.json"});
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "Cancelled");
        }
    }

    class ModsTask extends AsyncTask {

        private String body;

        protected String download(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                body = buffer.toString();
                return body;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return download((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            parseMods((String) result);
        }

        /**
         * Builds modsList from the "urls" array; a download failure leaves modsList null, while a
         * JSON error leaves it null or partly filled, depending on whether "urls" was found.
         */
        protected void parseMods(String result) {
            if (body != null) {
                try {
                    JSONObject parentObject = new JSONObject(body);
                    JSONArray parentArrayy = parentObject.getJSONArray("urls");

                    modsList = new ArrayList<>();

                    for (int i = 0; i < parentArrayy.length(); i++) {

                        ArrayList<String> imageLinksList = new ArrayList<>();

                        JSONObject finalObject = parentArrayy.getJSONObject(i);
                        JSONArray imageLinksArray = finalObject.getJSONArray("im_url");

                        for (int j = 0; j < imageLinksArray.length(); j++) {
                            JSONObject imageObj = imageLinksArray.getJSONObject(j);
                            // Each object in "im_url" contributes its "im" string, and order is
                            // kept.
                            imageLinksList.add(imageObj.getString("im"));

                        }

                        String name = finalObject.getString("title");
                        String desc = finalObject.getString("desc");
                        String appLink = finalObject.getString("app_url");
                        String packageName = finalObject.getString("package");

                        // Leaves out the entry whose package equals this app's own package,
                        // ignoring case, so the app never lists itself.
                        if (!packageName.equalsIgnoreCase(getPackageName())) {
                            modsList.add(new Link(name, desc, appLink, packageName, imageLinksList));
                        }

                    }
                } catch (
                        JSONException e)

                {
                    e.printStackTrace();
                }
                Log.d(TAG, "onPostExecute: mods");
            }

            // Like MapsTask, this hands off to the last feed even after a failure.
            task = new LinksTask().

                    execute(new String[]{"https://mods-server.example/adsButton.json"});

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "Cancelled");
        }

    }

    /**
     * Unlike the other tasks, keeps no body field and parses the value returned from
     * doInBackground directly.
     */
    class LinksTask extends AsyncTask {
        protected String download(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                return buffer.toString();


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return download((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            parseLinks((String) result);
        }

        /**
         * A null result means the download failed; appLinks then stays null, but the main screen
         * is still launched.
         */
        protected void parseLinks(String result) {
            if (result != null) {
                try {
                    JSONObject parentObject = new JSONObject(result);
                    JSONArray parentArrayy = parentObject.getJSONArray("links");

                    appLinks = new ArrayList<>();

                    for (int i = 0; i < parentArrayy.length(); i++) {

                        JSONObject finalObject = parentArrayy.getJSONObject(i);

                        String packageName = finalObject.getString("package");
                        String title = finalObject.getString("text");
                        String link = finalObject.getString("link");
                        // The same self-exclusion rule as the mods list, applied to the "links"
                        // entries.
                        if (!packageName.equalsIgnoreCase(getPackageName())) {
                            appLinks.add(new AppLink(packageName, title, link));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "onPostExecute: more apps");
            // The only place the chain ends, so MainActivity opens exactly once per uncancelled
            // run, after all three feeds have finished or failed.
            launchMainActivity();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e(TAG, "Cancelled");
        }
    }
}
