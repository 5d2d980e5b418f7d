/*
 * Mutable statics read across the app; the tests resolve scaledImageName against
 * Environment.getExternalStorageDirectory.
 */
package zenrora.multiplephotoblender.Other;

/** The working files: names under external storage, and the full path of the blended image. */
public class FilePaths {

    public static String scaledImageName = "blender_scaled.png";
    public static String extraImageName = "blender_extra.png";
    public static String imagePath = "/sdcard/blender_image.png";
}
