/*
 * CropView keeps the dragged rectangle in view coordinates. On the crop click, selectionInPicture
 * maps it back through the inverse of the image matrix and clips it to the picture's pixels. The
 * activity then copies that region into the static croppedBitmap and finishes. The caller reads
 * that field after its activity result arrives, so each crop overwrites the last one. Pressing
 * back sets no result, which Android reports as RESULT_CANCELED.
 */
package zenrora.multiplephotoblender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture whose file path comes in the "uri" extra. The user drags a rectangle over it;
 * the crop button puts that part of the picture in croppedBitmap and returns RESULT_OK.
 */
public class CropActivity extends AppCompatActivity {

    /**
     * Static so that the opening screen can read it once this activity has finished; it holds the
     * latest crop until the next crop replaces it.
     */
    public static Bitmap croppedBitmap;

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // The "uri" extra holds a plain file path, because decodeFile reads it directly.
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
        final CropView cropView = findViewById(R.id.crop_image);
        cropView.setImageBitmap(picture);

        findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the picture's own size so the mapped selection can be clipped to it. For
                // example, a 100×50 picture drawn at scale 2, with a drag from view (120, 20) to
                // (180, 80), gives the picture rectangle (60, 10, 90, 40).
                Rect part = cropView.selectionInPicture(picture.getWidth(), picture.getHeight());
                // part is never empty and lies inside the picture, which is what
                // Bitmap.createBitmap requires of its region.
                croppedBitmap = Bitmap.createBitmap(picture, part.left, part.top, part.width(), part.height());
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** The picture, with the rectangle the user drags drawn over it. */
    public static class CropView extends ImageView {

        /**
         * left/top stay where the finger went down and right/bottom follow the finger, so the
         * rectangle is inverted after a drag up or left until it is sorted.
         */
        private final RectF selection = new RectF();
        private final Paint paint = new Paint();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.YELLOW);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a zero-size rectangle at the finger; every other action,
            // including MOVE, UP and CANCEL, moves the opposite corner, so the last event fixes
            // that corner.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                selection.set(event.getX(), event.getY(), event.getX(), event.getY());
            else {
                selection.right = event.getX();
                selection.bottom = event.getY();
            }
            invalidate();
            // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws a sorted copy so that a drag up or left still outlines correctly, while
            // selection keeps its anchor corner for later moves.
            RectF shown = new RectF(selection);
            shown.sort();
            canvas.drawRect(shown, paint);
        }

        /** The selection in picture pixels; the whole picture when nothing was dragged. */
        Rect selectionInPicture(int width, int height) {
            RectF inPicture = new RectF(selection);
            inPicture.sort();
            // getImageMatrix maps picture pixels to view coordinates, so its inverse maps the
            // selection back; if it cannot be inverted, toPicture stays the identity.
            Matrix toPicture = new Matrix();
            getImageMatrix().invert(toPicture);
            toPicture.mapRect(inPicture);
            Rect part = new Rect();
            // round snaps each edge to the nearest pixel, for example 59.6 to 60.
            inPicture.round(part);
            // A tap with no drag, or the initial all-zero selection, is empty, and a drag wholly
            // off the picture has no overlap; both give the whole picture. Otherwise intersect
            // clips part in place, so (80, 10, 130, 40) on a 100×50 picture becomes (80, 10, 100,
            // 40).
            if (part.isEmpty() || !part.intersect(0, 0, width, height))
                return new Rect(0, 0, width, height);
            return part;
        }
    }
}
