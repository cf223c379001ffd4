// Stand-in for the DragSortListView library's DragSortController: turns touches on a row's handle into drops and flings or clicks into removals.
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    public static final int ON_DOWN = 0;
    public static final int CLICK_REMOVE = 0;
    public static final int FLING_REMOVE = 1;

    private final DragSortListView listView;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;
    private int removeMode = FLING_REMOVE;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private int touchPosition = AdapterView.INVALID_POSITION;
    private float downX;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /**
     * Unlike the library, no floating row follows the finger during a drag: the move is made only
     * on release, to the row under the finger or, off the list, to the first or last row.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                touchPosition = listView.pointToPosition(x, y);
                if (sortEnabled && dragInitMode == ON_DOWN && isOver(touchPosition, dragHandleId, x, y)) {
                    dragPosition = touchPosition;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragPosition != AdapterView.INVALID_POSITION;
            case MotionEvent.ACTION_UP:
                if (dragPosition != AdapterView.INVALID_POSITION) {
                    int to = listView.pointToPosition(x, y);
                    if (to == AdapterView.INVALID_POSITION) {
                        to = y < 0 ? 0 : listView.getCount() - 1;
                    }
                    int from = dragPosition;
                    dragPosition = AdapterView.INVALID_POSITION;
                    listView.moveItem(from, to);
                    return true;
                }
                if (removeEnabled && touchPosition != AdapterView.INVALID_POSITION) {
                    // A fling here is a move of more than half the list's width between down and
                    // up, not a fast swipe judged by its speed as in the library.
                    boolean fling = removeMode == FLING_REMOVE && Math.abs(ev.getX() - downX) > listView.getWidth() / 2f;
                    boolean click = removeMode == CLICK_REMOVE && isOver(touchPosition, clickRemoveId, x, y);
                    if (fling || click) {
                        int which = touchPosition;
                        touchPosition = AdapterView.INVALID_POSITION;
                        listView.removeItem(which);
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                dragPosition = AdapterView.INVALID_POSITION;
                touchPosition = AdapterView.INVALID_POSITION;
                return false;
            default:
                return false;
        }
    }

    /** Whether (x, y) lies on the view with this id in the row at position; id 0 means the whole row. */
    private boolean isOver(int position, int id, int x, int y) {
        if (position == AdapterView.INVALID_POSITION) {
            return false;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View target = row == null || id == 0 ? row : row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        listView.offsetDescendantRectToMyCoords(target, rect);
        return rect.contains(x, y);
    }
}
