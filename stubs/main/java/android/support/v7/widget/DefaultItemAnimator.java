package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator (android.support.v7.widget). The
 * stand-in RecyclerView redraws all items on notifyDataSetChanged without animation (as the real
 * one does for that call), so this animator has nothing to do.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
