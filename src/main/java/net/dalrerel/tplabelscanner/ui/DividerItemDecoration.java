/*
 * Draws a horizontal divider below every visible row of a RecyclerView, using the theme's
 * listDivider drawable. getItemOffsets reserves a gap of the divider height under each item, and
 * onDraw paints the drawable into that same gap, so both must use the same height field.
 */
package net.dalrerel.tplabelscanner.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.dalrerel.tplabelscanner.Utils;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Order matters: the constructor reads index 0 as the drawable and index 1 as the height.
     */
    private static final int[] ATTRS = new int[] {
            android.R.attr.listDivider,
            android.R.attr.dividerHeight
    };

    private final Drawable mDivider;
    private final int height;

    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // Falls back to 1 when the theme gives no dividerHeight, then converts the value through
        // Utils.toDPixels.
        height = Utils.toDPixels(styledAttributes.getDimension(1, 1f));
        styledAttributes.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the child's bottom edge plus its bottom margin, so the divider sits right
            // below the item's own layout space.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + height;
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

}
