/*
 * Decodes the source, derives a height that keeps its aspect ratio at the requested width, and
 * writes a filtered scaled copy as PNG over the target path.
 */
package zenrora.multiplephotoblender.Other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a copy of a picture file scaled to a given width, its aspect ratio kept. */
public class ImageScaler {

    public static void scaleImage(String from, String to, int width) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(from);
        if (source == null)
            throw new IOException("Not a picture: " + from);
        // For example, a 200×100 source scaled to width 480 gives round(100·480/200) = 240; a
        // 1000×1 source scaled to width 10 rounds 0.01 to 0, which is raised to 1.
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        try (FileOutputStream out = new FileOutputStream(to)) {
            // PNG is lossless, so the quality value 100 has no effect.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
