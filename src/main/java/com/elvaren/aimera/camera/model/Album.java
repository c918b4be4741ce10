package com.elvaren.aimera.camera.model;

import java.util.ArrayList;

/**
 * One sticker category of aimera_sticker.json: its name, the header image ("ref"), the thumbnail
 * ("thumb") and the paths of its stickers ("array").
 */
public class Album {
    private String name;
    private String coverPath;
    private String thumbPath;
    /**
     * Null until setImagePaths is called; the list is stored, not copied, so a caller's later
     * edits show through here.
     */
    private ArrayList<String> imagePaths;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }
}
