/*
 * A swipe callback for the point list that moves only the row's foreground view, so whatever lies
 * behind it in the row shows while swiping. The select, draw, draw-over and clear hooks each cast
 * the holder to PointListViewHolder. Each of them picks redeemForegroundView when layoutNormal is
 * GONE, meaning a redeem entry, and normalForegroundView otherwise, then hands it to the default
 * UI util. The listener decides per row whether it may be swiped and receives each finished swipe
 * with its adapter position. Drag moves are always refused.
 */
package com.sellarel.sellarel.adapters;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PointListTouchHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Must not be null, because getMovementFlags and onSwiped call it without a check.
     */
    private PointListTouchHelperListener listener;

    public interface PointListTouchHelperListener{
        boolean canBeMoved(RecyclerView recyclerView, RecyclerView.ViewHolder holder);
        void onSwiped(RecyclerView.ViewHolder holder, int direction, int position);
    }


    public PointListTouchHelper(int dragDirs, int swipeDirs, PointListTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // The callback passes null when a gesture ends, so the foreground choice runs only for an
        // actual selection.
        if (viewHolder != null) {
            if (((PointListAdapter.PointListViewHolder) viewHolder).layoutNormal.getVisibility() == View.GONE){
                final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).redeemForegroundView;
                getDefaultUIUtil().onSelected(foregroundView);
            }else{
                final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).normalForegroundView;
                getDefaultUIUtil().onSelected(foregroundView);
            }


        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Uses the same foreground choice as onChildDraw and clearView, so the view that was moved
        // is the one that gets reset.
        if (((PointListAdapter.PointListViewHolder) viewHolder).layoutNormal.getVisibility() == View.GONE){
            final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).redeemForegroundView;
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }else{
            final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).normalForegroundView;
            getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }


    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {



        // Resets the chosen foreground view, so a recycled row does not keep a swipe offset.
        if (((PointListAdapter.PointListViewHolder) viewHolder).layoutNormal.getVisibility() == View.GONE){
            final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).redeemForegroundView;
            getDefaultUIUtil().clearView(foregroundView);
        }else{
            final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).normalForegroundView;
            getDefaultUIUtil().clearView(foregroundView);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {



        if (((PointListAdapter.PointListViewHolder) viewHolder).layoutNormal.getVisibility() == View.GONE){
            final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).redeemForegroundView;
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }else{
            final View foregroundView = ((PointListAdapter.PointListViewHolder) viewHolder).normalForegroundView;
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                    actionState, isCurrentlyActive);
        }

    }

    /**
     * Passes the flags straight through with no change to the default direction mapping.
     */
    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false means rows are never reordered.
        return false;
    }

    @Override
    public float getMoveThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // A quarter of the row's size, the distance a dragged row must travel before a move is
        // tried.
        return 0.25f;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Ignores the default value, so a fling counts as a swipe only above 2000 pixels per
        // second.
        return 2000;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be NO_POSITION (-1) if the adapter changed during the swipe, and
        // that value is passed on as it is.
        listener.onSwiped(viewHolder,direction,viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {


        // Returning 0 turns off both swipe and drag for that row, while allowed rows use the
        // dragDirs and swipeDirs given to the constructor.
        if (listener.canBeMoved(recyclerView,viewHolder)){
            return super.getMovementFlags(recyclerView, viewHolder);
        }else {
            return 0;
        }
    }
}
