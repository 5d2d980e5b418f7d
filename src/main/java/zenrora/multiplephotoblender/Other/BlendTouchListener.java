/*
 * Drags a view so that the same point stays under the finger: ACTION_DOWN stores the view's
 * position minus the raw finger position, and each ACTION_MOVE places the view at the finger plus
 * that offset. The down event also opens and closes Blend_Activity's static panels and sets its
 * flags, so those static views must already exist before any touch arrives.
 */
package zenrora.multiplephotoblender.Other;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import zenrora.multiplephotoblender.Blend_Activity;

/** Set on each layer container: a touch opens the opacity panel and shows delete, and dragging
 * moves the container with the finger. */
public class BlendTouchListener implements View.OnTouchListener {

    /**
     * Taken from raw screen coordinates, which do not shift as the view moves, so the offset stays
     * valid for the whole drag.
     */
    private float offsetX, offsetY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Worked example: view at (0, 0) and finger down at raw (50, 50) give an offset of
                // (-50, -50); a move to (80, 70) then places the view at (30, 20).
                offsetX = v.getX() - event.getRawX();
                offsetY = v.getY() - event.getRawY();

                Blend_Activity.seek_rel.setVisibility(RelativeLayout.VISIBLE);
                Blend_Activity.seekmenu = false;

                Blend_Activity.backs_rel.setVisibility(RelativeLayout.GONE);
                Blend_Activity.backsmenu = true;

                Blend_Activity.delete.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                v.setX(event.getRawX() + offsetX);
                v.setY(event.getRawY() + offsetY);
                break;
        }
        // Consumes every event, so the MOVE events keep arriving at this view.
        return true;
    }
}
