/*
 * Draws a drawable divider between neighbouring items of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves room for the divider before every item except the
 * first and records the layout orientation in mOrientation. onDraw then paints dividers after each
 * visible child but the last, so drawing depends on offsets having been computed first. Until then
 * mOrientation is 0, the same value as LinearLayoutManager.HORIZONTAL.
 */
package com.selrofen.enterprise.base.helpers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  private Drawable mDivider;
  /**
   * This is written only in getItemOffsets and read in onDraw to pick the drawing direction.
   */
  private int mOrientation;

  public DividerItemDecoration(Drawable divider) {
    mDivider = divider;
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (mOrientation == LinearLayoutManager.HORIZONTAL) {
      drawHorizontalDividers(c, parent);
    } else if (mOrientation == LinearLayoutManager.VERTICAL) {
      drawVerticalDividers(c, parent);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // The first adapter item gets no offset, so space is reserved only between items and never
    // before the list.
    if (parent.getChildAdapterPosition(view) == 0) {
      return;
    }

    // The cast assumes a LinearLayoutManager; any other layout manager throws ClassCastException
    // here.
    int orientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    mOrientation = orientation;
    boolean verticalDividers = orientation == LinearLayoutManager.VERTICAL;
    boolean horizontalDividers = orientation == LinearLayoutManager.HORIZONTAL;


    if (horizontalDividers) {
      // In a horizontal list the gap sits left of each item and is as wide as the drawable's
      // intrinsic width.
      outRect.left = mDivider.getIntrinsicWidth();
    } else if (verticalDividers) {
      outRect.top = mDivider.getIntrinsicHeight();
    }
  }

  private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
    int parentTop = parent.getPaddingTop();
    int parentBottom = parent.getHeight() - parent.getPaddingBottom();

    int childCount = parent.getChildCount();
    // Stopping at childCount - 1 skips the divider after the last visible child; with zero or one
    // child nothing is drawn.
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // The divider starts just past the child's right margin and spans the parent's height inside
      // its padding.
      int parentLeft = child.getRight() + params.rightMargin;
      int parentRight = parentLeft + mDivider.getIntrinsicWidth();

      mDivider.setBounds(parentLeft, parentTop, parentRight, parentBottom);
      mDivider.draw(c);
    }
  }

  private void drawVerticalDividers(Canvas c, RecyclerView parent) {
    int parentLeft = parent.getPaddingLeft();
    int parentRight = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // For example, a child bottom of 200, a bottomMargin of 8 and an intrinsic height of 2 give
      // bounds from 208 to 210.
      int parentTop = child.getBottom() + params.bottomMargin;
      int parentBottom = parentTop + mDivider.getIntrinsicHeight();

      mDivider.setBounds(parentLeft, parentTop, parentRight, parentBottom);
      mDivider.draw(c);
    }
  }


}
