package com.renrira.ssms.model;

import java.io.Serializable;
import java.util.List;

/**
 * Images shown together in the gallery screen.
 */
public class Album implements Serializable {
    private List<AlbumImage> images;

    public List<AlbumImage> getImages() {
        return images;
    }

    public void setImages(List<AlbumImage> images) {
        this.images = images;
    }
}
