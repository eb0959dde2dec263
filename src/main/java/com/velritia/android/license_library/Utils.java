/*
 * Image helpers for recognition input. decodeFile loads a photo at reduced size, recompresses it
 * and turns it upright from its EXIF orientation, or returns null for a file it can't decode, while
 * bitmapToGrayArray flattens a bitmap into one gray byte per pixel.
 */
package com.velritia.android.license_library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class Utils {

    private static Logger logger = Logger.getLogger("global");

    /**
     * Convert bitmap into the gray scaled byte array [w x h]
     */
    public static byte[] bitmapToGrayArray(Bitmap bitmap) {

        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        // One byte per pixel, stored row by row, so index j * nWidth + i is column i of row j.
        byte[] arrOutput = new byte[nWidth * nHeight];
        for (int i = 0; i < nWidth; i++) {
            for (int j = 0; j < nHeight; j++) {
                int npixel = bitmap.getPixel(i, j);
                int R = Color.red(npixel);
                int G = Color.green(npixel);
                int B = Color.blue(npixel);
                // The luma weights sum to 0.9999, so white (255,255,255) gives 254.97, truncated
                // to 254. The byte cast then stores values above 127 as negative, with 254
                // becoming -2, so readers must mask with 0xFF to get brightness.
                byte pixel = (byte) (0.2989 * R + 0.5870 * G + 0.1140 * B);
                int pos = j * nWidth + i;
                // insert the pixel to array
                arrOutput[pos] = pixel;
            }
        }

        return arrOutput;
    }

    public static Bitmap decodeFile(String pathName) {
        logger.info("decodeFile");
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Starts at a quarter of the width and height; each OutOfMemoryError raises the factor by
        // one, and the loop stops once it passes 32.
        options.inSampleSize = 4;

        while (options.inSampleSize <= 32) {
            logger.info("inSampleSize:" + options.inSampleSize);
            try {

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap = BitmapFactory.decodeFile(pathName, options);
                if (bitmap == null) return null;
                // The bitmap is re-encoded as JPEG at quality 10 and decoded again, so the
                // returned pixels carry heavy compression artifacts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                byte[] byteArray = stream.toByteArray();
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                break;
            } catch (OutOfMemoryError ex) {
                logger.info("OutOfMemory, scaling the image");
                options.inSampleSize++;
                continue;
            }
        }
        logger.info("decoded");
        bitmap = getRotatedBitmap(bitmap, pathName);
        logger.info("rotated");
        return bitmap;
    }

    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering is on for a smooth rotation; for 90 and 270 degrees the result's width and
        // height are swapped.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Reads the EXIF orientation tag and rotates for 90, 180 and 270. Normal, undefined and
     * flipped orientations return the input unchanged, as does any failure to read the file's EXIF
     * data.
     */
    private static Bitmap getRotatedBitmap(Bitmap bitmap, String pathToTheBitmap) {
        Bitmap rotatedBitmap = null;
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(pathToTheBitmap);
            int orientation = ei.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = Utils.rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = Utils.rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = Utils.rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }

        return rotatedBitmap;
    }
}
