package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for an image-cropping library's view; only its guidelines setting is called.
 */
public class CropImageView {
    /** When to show guidelines. */
    public enum Guidelines {
        ON
    }
}
