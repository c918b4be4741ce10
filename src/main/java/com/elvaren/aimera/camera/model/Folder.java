package com.elvaren.aimera.camera.model;

/**
 * One media bucket of the album's folder list: its name and the path of its newest photo.
 */
public class Folder {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The newest photo's path; FolderAdapter loads it as a file for the row's thumbnail.
     */
    public void setPath(String path) {
        this.path = path;
    }
}
