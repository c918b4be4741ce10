package com.elvaren.aimera.camera.model;

/**
 * One photo of the album: its media id, its file path, the date text shown for it and whether it
 * is selected.
 */
public class Image {
    /**
     * An int; GalleryAdapter widens it to long for getItemId.
     */
    private int id;
    private String path;
    /**
     * Public with no accessors, unlike the other fields, so it is read and set directly.
     */
    public String date;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
