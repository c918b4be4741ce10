/*
 * Keeps one shared list of ad GIF entries, read from a passed JSON object or from the bundled
 * ad_gif.json asset, and opens a GifDecoder for one randomly chosen entry. load must run first: it
 * opens the preferences and reads the id picked last time, which both parsers then leave out of
 * the list. showRandomGif picks an entry and opens it either as a raw resource or as a file in the
 * cache directory, named by its id. It then saves that id to the preferences and sets loaded,
 * after which load and showRandomGif both return at once. Callers take the opened decoder from
 * getGifDecoder.
 */
package com.elvaren.aimera.camera.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.aimera.camera.model.AdGifItem;
import com.elvaren.aimera.camera.ui.GifDecoder;
import com.elvaren.aimera.camera.util.CameraUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdGifManager {
    private static AdGifManager instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String currentGifId = "";
    private GifDecoder gifDecoder;
    private boolean enabled = false;
    /**
     * Becomes true once a decoder has opened; no method here sets it back to false, so each
     * instance picks at most one GIF.
     */
    private boolean loaded = false;
    /**
     * Id picked on the previous run, read in load; both parsers skip entries with this id, so the
     * same GIF is not chosen twice in a row.
     */
    private String lastLoadedGif;
    private ArrayList<AdGifItem> gifs = new ArrayList<AdGifItem>();

    public static AdGifManager getInstance() {
        if (instance == null) {
            instance = new AdGifManager();
        }

        return instance;
    }

    /**
     * Reads the "ad_gifs" array, whose entries need string fields id, url and place. Any parse
     * error, such as a missing field, ends the loop and returns the entries built so far. Unlike
     * loadGifsFromAssets it never calls setAvailable. Example: ids [a, b, c] with lastLoadedGif
     * "b" give a and c.
     */
    private ArrayList<AdGifItem> parseGifs(JSONObject source) {
        ArrayList<AdGifItem> toReturn = new ArrayList<AdGifItem>();
        if (source != null) {
            try {
                JSONArray array = source.getJSONArray("ad_gifs");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if (lastLoadedGif == null || !obj.getString("id").equals(lastLoadedGif)) {
                            AdGifItem item = new AdGifItem();
                            item.setId(obj.getString("id"));
                            item.setUrl(obj.getString("url"));
                            item.setPlace(obj.getString("place"));
                            toReturn.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Parses the same way as parseGifs, but reads the asset text and marks every kept entry
     * available. A missing asset or bad JSON returns whatever was built before the exception,
     * possibly an empty list.
     */
    private ArrayList<AdGifItem> loadGifsFromAssets(Context context) {
        ArrayList<AdGifItem> toReturn = new ArrayList<AdGifItem>();
        try {
            JSONObject source = new JSONObject(CameraUtils.readAssetText(context, "ad_gif.json"));
            JSONArray array = source.getJSONArray("ad_gifs");

            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    if (lastLoadedGif == null || !obj.getString("id").equals(lastLoadedGif)) {
                        AdGifItem item = new AdGifItem();
                        item.setId(obj.getString("id"));
                        item.setUrl(obj.getString("url"));
                        item.setPlace(obj.getString("place"));
                        item.setAvailable(true);
                        toReturn.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void load(Context context, JSONObject source) {
        if (context == null) {
            return;
        }

        if (loaded) {
            return;
        }

        loaded = false;

        // Mode 0 is Context.MODE_PRIVATE. The preferences go in a field so showRandomGif can save
        // the picked id; if load has not run, nothing is saved.
        prefs = context.getSharedPreferences("s_lumera", 0);
        lastLoadedGif = prefs.getString("lastLoadedGif", null);

        // The list is rebuilt only while no decoder exists, and a passed JSON object takes
        // precedence over the asset file.
        if (gifDecoder == null && gifs != null) {
            if (source != null) {
                gifs = parseGifs(source);
            } else {
                gifs = loadGifsFromAssets(context);
            }

            return;
        }

    }

    /**
     * Keeps trying recursively, each time dropping an unavailable entry or a local one whose GIF is
     * missing, or reloading from assets when a cached GIF is missing, until a decoder is made or
     * the list runs out.
     */
    public void showRandomGif(Context context) {
        if (loaded) {
            return;
        }

        // gifs is null only after a cached file was missing; this reload brings back the asset
        // entries, minus the last picked id.
        if (gifs == null) {
            gifs = loadGifsFromAssets(context);
        }

        if (gifDecoder == null && gifs != null && gifs.size() > 0) {
            // nextInt(size) returns 0 to size-1; for example, a size of 3 gives 0, 1 or 2.
            int randomIndex = new Random().nextInt(gifs.size());
            if (gifs.size() > randomIndex) {
                if (gifs.get(randomIndex) == null || gifs.get(randomIndex).isAvailable()) {

                    try {
                        // A place of "local", in any case, means the id names a raw resource; any
                        // other value means a file with that id as its name in the cache
                        // directory.
                        if (gifs.get(randomIndex).getPlace().equalsIgnoreCase("local")) {
                            // getIdentifier returns 0 when no raw resource has that name, which
                            // the check below treats as missing.
                            int resource = context.getResources().getIdentifier(gifs.get(randomIndex).getId(), "raw",
                                    context.getApplicationContext().getPackageName());

                            if (resource > 0) {
                                gifDecoder = new GifDecoder(context.getResources().openRawResource(resource));
                            } else {
                                Logger.error("Sam get ad gif resource failed. Load from local json");

                                // Only entries read from the assets are available, so reloading
                                // them would offer this entry again. It is dropped, and the
                                // recursive call, which finishes the pick, tries the rest.
                                gifs.remove(randomIndex);
                                showRandomGif(context);
                                return;
                            }
                        } else {
                            File file = new File(context.getCacheDir() + "/" + gifs.get(randomIndex).getId());
                            gifDecoder = file.exists() ? new GifDecoder(new FileInputStream(file)) : null;
                            if (gifDecoder == null) {
                                Logger.error("Sam get ad gif resource failed. Load from local json");

                                // With gifs null, the recursive call starts again from the asset
                                // entries.
                                gifs = null;
                                showRandomGif(context);
                                return;
                            }
                        }

                        // From here on, load and showRandomGif return immediately.
                        loaded = gifDecoder != null;

                        if (prefs != null) {
                            prefsEditor = prefs.edit();
                            // apply writes in the background; the stored id is skipped the next
                            // time load parses a list.
                            prefsEditor.putString("lastLoadedGif", gifs.get(randomIndex).getId()).apply();
                        }

                        currentGifId = gifs.get(randomIndex).getId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Entries not marked available are dropped and the pick repeats on the shorter
                    // list; once the list is empty, the recursion ends without a decoder.
                    gifs.remove(randomIndex);
                    showRandomGif(context);
                }
            }
        }
    }

    /**
     * Null until showRandomGif succeeds.
     */
    public GifDecoder getGifDecoder() {
        return gifDecoder;
    }

    /**
     * Returns the list itself, not a copy; showRandomGif removes entries from it and can replace
     * it.
     */
    public ArrayList<AdGifItem> getGifs() {
        return gifs;
    }
}
