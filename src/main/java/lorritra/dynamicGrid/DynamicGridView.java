/*
 * GridView that takes over touch handling once startEditMode is called. It can tilt the visible
 * cells, records the dragged position, and reports each old and new cell to the OnDragListener
 * before adopting the new one. Outside edit mode, touches get normal GridView handling.
 * dragPosition holds INVALID_POSITION whenever no drag is active.
 */
package lorritra.dynamicGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A grid whose cells can be dragged to new places while it is in edit mode. The grid tells its
 * {@link OnDragListener} each time the dragged cell passes over another one; the listener moves
 * the item in its list and refreshes the adapter.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int originalPosition);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDragListener dragListener;
    private boolean editMode;
    private boolean wobbleInEditMode = true;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setWobbleInEditMode(boolean wobble) {
        wobbleInEditMode = wobble;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Enters edit mode and picks up the cell at the position for dragging. */
    public void startEditMode(int position) {
        editMode = true;
        if (wobbleInEditMode) {
            for (int i = 0; i < getChildCount(); i++) {
                // Only the children present now are tilted, 2 degrees for even and -2 for odd
                // indices.
                getChildAt(i).setRotation(i % 2 == 0 ? 2f : -2f);
            }
        }
        startDrag(position);
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setRotation(0f);
        }
    }

    private void startDrag(int position) {
        // Without an adapter, or for a position out of range, dragPosition stays unset and no drag
        // starts.
        if (position < 0 || getAdapter() == null || position >= getAdapter().getCount()) {
            return;
        }
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        // pointToPosition gives INVALID_POSITION when the touch is over no cell.
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (dragPosition == INVALID_POSITION) {
                    startDrag(position);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each step is reported on its own: moving from 2 over 3 to 4 gives (2, 3) and
                // then (3, 4).
                if (dragPosition != INVALID_POSITION && position != INVALID_POSITION && position != dragPosition) {
                    int from = dragPosition;
                    dragPosition = position;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(from, position);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting ends the drag but not edit mode, so the next ACTION_DOWN picks up the
                // cell under the finger.
                dragPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        // Every event is consumed in edit mode, so the grid's clicks and scrolling do not happen.
        return true;
    }
}
