/*
 * Reads the EXIF orientation tag from image bytes or a file. It maps the tag to 90, 180 or 270
 * degrees and falls back to 0 for anything else.
 */
package com.obbedex.services.data.image;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * The clockwise rotation, in degrees, that an image's EXIF orientation asks for; 0 without one.
 */
public class RotationUtil {

    public static int getRotation(byte[] data) {
        try {
            return toDegrees(new ExifInterface(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            // Unreadable input gives 0, the same as an upright image.
            return 0;
        }
    }

    public static int getRotation(File file) {
        try {
            return toDegrees(new ExifInterface(file.getAbsolutePath()));
        } catch (IOException e) {
            return 0;
        }
    }

    private static int toDegrees(ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL and so maps to 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Flipped and transposed orientations also give 0, so mirrored images get no
            // correction here.
            default:
                return 0;
        }
    }
}
