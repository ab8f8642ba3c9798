/*
 * Holds an image name and its display text, both set only by the constructor.
 */
package com.solnovik.birlawhiteclient;

public class SplashScreenImages {
    private String ImageName;
    private String DisplayText;

    public SplashScreenImages(String ImageName, String DisplayText) {
        this.ImageName = ImageName;
        this.DisplayText = DisplayText;
    }

    public String getImageName() {
        return ImageName;
    }

    public String getDisplayText() {
        return DisplayText;
    }
}
