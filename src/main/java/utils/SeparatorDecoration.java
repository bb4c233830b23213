/*
 * Draws a horizontal line of one color below each RecyclerView item. The constructor converts the
 * requested height from dp to pixels and keeps it as the paint's stroke width; getItemOffsets
 * reserves that many pixels under each item, and onDraw paints the line centered in that gap.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint;

    public SeparatorDecoration(@NonNull Context context, @ColorInt int color, @FloatRange(from=0.0, fromInclusive=false) float heightDp) {
        mPaint  = new Paint();
        mPaint.setColor(color);
        // applyDimension scales by screen density, so 2dp at density 2.0 gives a 4px stroke.
        mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Only views whose adapter position is below the item count get the gap; any other view
        // gets no offset.
        if (params.getViewAdapterPosition() < state.getItemCount()) {
            // Pasar int
            outRect.set(0, 0, 0,(int)mPaint.getStrokeWidth());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {

        // Half the stroke width, because a stroke spreads equally on both sides of its y
        // coordinate; with a 4px stroke the line sits at bottom+2 and fills bottom to bottom+4,
        // exactly the reserved gap.
        float offset = mPaint.getStrokeWidth() / 2;
        // Truncated to int, so an odd stroke such as 3px puts the line at bottom+1 rather than
        // bottom+1.5.
        int alfa = (int) offset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (params.getViewAdapterPosition() < state.getItemCount()) {
                canvas.drawLine(view.getLeft(), view.getBottom() + alfa, view.getRight(), view.getBottom() + alfa, mPaint);
            }
        }
    }
}
