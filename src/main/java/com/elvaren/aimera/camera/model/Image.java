package com.elvaren.aimera.camera.model;

/**
 * One photo of the album: its media id (kept in position), its file path (name), the date text
 * shown for it (path) and whether it is selected.
 */
public class Image {
    private int position;
    private String name;
    public String path;
    private boolean selected;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
