/*
 * Two resource ids set once in the constructor; ImageGalleryAdapter reads only getThumb, and
 * getBackground gives the drawable for the base image.
 */
package zenrora.multiplephotoblender.Other;

/** One preset background: its gallery thumbnail and the drawable it sets as the base image. */
public class list {

    private final int thumb;
    private final int background;

    public list(int thumb, int background) {
        this.thumb = thumb;
        this.background = background;
    }

    public int getThumb() {
        return thumb;
    }

    public int getBackground() {
        return background;
    }
}
