package com.lanmerix.bazar.Module;

/**
 * The download URL of an uploaded photo.
 */
public class FirebaseImages {
    private String imgURL;

    public FirebaseImages(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getImgURL() {
        return imgURL;
    }
}
