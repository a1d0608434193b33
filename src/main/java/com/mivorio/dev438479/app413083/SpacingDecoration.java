/*
 * Gives every grid item the same inset on all four sides, converted from dp to pixels once in the
 * constructor.
 */
package com.mivorio.dev438479.app413083;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Puts the given spacing, in dp, around every item of a grid. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(Context context, float dp) {
        // The cast truncates: 4 dp at density 1.5 gives 6 px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their inset, so the gap between two items is twice the edge
        // gap.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
