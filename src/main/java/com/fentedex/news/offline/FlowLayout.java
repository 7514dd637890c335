/*
 * Measures and places tag views in rows: each child goes to the right of the previous one until
 * its width plus margins would pass the available width, then a new row starts below the tallest
 * child of the row before. setAdapter rebuilds the children from a TagAdapter and gives each a
 * click listener that reports its index. onMeasure and onLayout walk the children in the same
 * order with the same wrap rule, so the rows measured are the rows laid out. Only
 * MarginLayoutParams are accepted, which the casts in both passes rely on.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right (right to left in RTL) and wraps to a new row when a child
 * no longer fits. The children come from a {@link TagAdapter}; a tap on one is handed to the
 * listener with its position.
 */
public class FlowLayout extends ViewGroup {

    /** Told which tag was tapped. */
    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    private TagAdapter adapter;
    private OnTagClickListener tagClickListener;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the children with one view per adapter item.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        // Views from an earlier adapter are dropped, so a new adapter rebuilds every tag and any
        // view state the old ones held is lost.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(this, adapter.getItem(i));
            // Each listener keeps its own copy of the index, so the reported position is the
            // adapter index of the tapped view.
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(v, position);
                    }
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width never wraps: every child goes on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the full parent spec with no width used, so one child
            // may be as wide as the whole row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The lineWidth > 0 check keeps a child wider than maxWidth from leaving an empty row;
            // it gets a row of its own. Example: maxWidth 300 and three children 120 wide give
            // rows of 240 and 120, so width is 240 before padding.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last row is never closed inside the loop, so it is added here.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is taken as given; otherwise resolveSize caps the content width at an
        // AT_MOST size.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                        : resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int width = r - l;
        // Uses the laid-out width, so rows wrap at the same point as in onMeasure when the
        // measured width was granted.
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same wrap rule as onMeasure: x past the left padding means the row already holds a
            // child.
            if (x > getPaddingLeft() && x + lp.leftMargin + childWidth + lp.rightMargin > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            if (rtl) {
                // Mirrors the position across the full width: with width 400, left 10 and child
                // width 100, the child lands at 290, leaving the same 10 at the right edge.
                left = width - left - childWidth;
            }
            child.layout(left, y + lp.topMargin, left + childWidth, y + lp.topMargin + childHeight);
            x += lp.leftMargin + childWidth + lp.rightMargin;
            // Row height includes the vertical margins, matching childHeight in onMeasure.
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Children added with other params are converted through generateLayoutParams(LayoutParams),
     * so the casts in onMeasure and onLayout hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
