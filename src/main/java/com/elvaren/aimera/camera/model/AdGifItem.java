package com.elvaren.aimera.camera.model;

/**
 * One animated ad icon of ad_gif.json: its id (a raw resource name or a cache file name), where it
 * comes from ("local" or the server), and whether it can be shown.
 */
public class AdGifItem {
    private String id;
    private String url;
    private String place;
    private boolean available;
    private boolean ready;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /** The place is also the icon's type: "local" or "server". */
    public String getType() {
        // Returns place, so changing the place changes the type as well.
        return place;
    }

    /** The cache file of a server icon is named by its id. */
    public String getFileName() {
        // Returns id, so the cache file name follows any change of the id.
        return id;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
