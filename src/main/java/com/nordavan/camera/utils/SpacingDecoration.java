/*
 * Adds horizontal spacing only at the outer ends. The first item gets left spacing, and the item
 * at position spanCount - 1 gets right spacing only when spanCount exceeds 10; every other item
 * has no offset.
 */
package com.nordavan.camera.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Split the RecyclerView.Item by start left and right edge */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    public SpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position yields -1 and gets zero offsets.
        final int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = spacing;
            outRect.right = 0;
        } else if (spanCount > 10 && position == (spanCount - 1)) {
            outRect.left = 0;
            outRect.right = spacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
