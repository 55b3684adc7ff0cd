/*
 * Lays adapter items out as a horizontally scrolling grid of columns whose cell positions come
 * from six ItemGrid patterns in Layout, chained in random order. createView extends all_items with
 * pattern entries, one per item, and calcTotalWidth turns those entries into the scroll range.
 * Gestures, the Scroller and adapter changes only change mNextX, mDataChanged or the open-column
 * state, then post mUpdateLayout. onLayout then moves mCurrentX toward mNextX, adds children at
 * both edges, positions them and recycles the ones that left the screen. mLeftViewIndex,
 * mRightViewIndex and mDisplayOffset tie the child list to all_items and must change together.
 */
package com.valvolix.fubiz.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.valvolix.fubiz.grid.ItemGrid;
import com.valvolix.fubiz.grid.Layout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class CustomGrid extends AdapterView<ListAdapter> {

    // ============ DEFINITION =================
    public interface ListenerScroll {
        /**
         * Receives mCurrentX and the adapter index of the first child, reported as 0 while
         * mLeftViewIndex is -1.
         */
        public void onScroll(int x_position, int index_view);

        /**
         * Called on every ACTION_UP that reaches either touch entry point, and once when a
         * Scroller run started from onLayout ends.
         */
        public void onScrollEnd();

        /**
         * Receives the content width from calcTotalWidth, before the extra column room is added
         * and before the view width is subtracted.
         */
        public void onTotalWidthGrid(int width);
    }

    /**
     * Each of the first six constants selects one of Layout.layout_1 to Layout.layout_6 in
     * getCurrentLayout; fillArrayLayout adds only those six.
     */
    public enum layoutType { LAYOUT_TYPE_1, LAYOUT_TYPE_2, LAYOUT_TYPE_3, LAYOUT_TYPE_4,
        LAYOUT_TYPE_5, LAYOUT_TYPE_6, COLOMN
    }; // type of possible layout in grid

    // ============ VARIABLES  =================
    public List<ItemGrid>                           all_items = new ArrayList<ItemGrid>();

    /**
     * Pool of pattern types not yet used in the current round. selectDefaultCurrentLayout removes
     * the one it picks and refills the pool when it empties, so all six are used once before any
     * repeats.
     */
    private ArrayList<layoutType>                  arrayLayout = new ArrayList<layoutType>();
    private layoutType                             currentLayout;
    /**
     * Next entry to take from the current pattern; once it reaches the pattern size, createView
     * picks a new pattern and restarts at 0.
     */
    private int                                    indexOfLastLayout;
    private Random                                 random      = new Random();
    private Context                                mContext;

    /**
     * Index in all_items of the item that positionItems shifts right by column_type.x to leave
     * room for the opened column; -1 when no column is open.
     */
    private int                                    currentColomnIndex;
    /**
     * Set by addColomn when the centring scroll target is at or below 0. removeColomn then
     * repositions the children directly instead of scrolling.
     */
    boolean                                        isScrollInLimitLower;
    private AdapterView.OnItemClickListener        mOnItemClicked;
    private AdapterView.OnItemSelectedListener     mOnItemSelected;

    /**
     * Scroll offset applied by the last onLayout pass.
     */
    protected int                                  mCurrentX;
    /**
     * Target offset written by gestures and the Scroller, clamped to 0..mMaxX in onLayout.
     */
    protected int                                  mNextX;
    /**
     * Upper scroll bound. It starts as the content width, and the next onLayout subtracts the view
     * width from it once, guarded by isMaxXSet.
     */
    private int                                    mMaxX;
    /**
     * Content width without the extra column room and without subtracting the view width; used to
     * pin the right end and to scale scroll bar drags.
     */
    private int                                    mSaveMaxX;
    private boolean                                isMaxXSet;

    /**
     * Width resolved in onMeasure; divides mSaveMaxX to scale scroll bar drags.
     */
    private int                                    widthScreen;
    
    private ListenerScroll                         mListenerScroll;

    /**
     * Tells the gesture callbacks which entry point delivered the current event, so scroll bar
     * motion can be reversed and scaled.
     */
    private boolean                                isScrollOfBar;
    /**
     * True while a column is open: lifts the 60 px step cap in onLayout and adds 1000 px to mMaxX
     * in calcTotalWidth.
     */
    private boolean                                canDrawColomn;
    /**
     * While true, both touch entry points drop every event. A tap sets it, and only
     * setmBlockScroll or initView clears it.
     */
    private boolean                                mBlockScroll;

    /**
     * Every state change posts this instead of laying out at once, so all child work happens in
     * onLayout.
     */
    private Runnable                               mUpdateLayout;
    /**
     * X position of the first child's column. It moves by dx in each positionItems call and by one
     * column width when a column is added or removed on the left.
     */
    private int                                    mDisplayOffset;

    protected Scroller                             mScroller;
    private GestureDetector                        mGesture;

    /**
     * Views taken off either edge, handed back to the adapter as convertView; poll gives null when
     * empty, so the adapter must build a new view.
     */
    private Queue<View>                            mRemovedViewQueue = new LinkedList<View>();

    /**
     * Adapter index just before the first child; -1 when the first child is item 0.
     */
    private int                                    mLeftViewIndex;
    /**
     * Adapter index just after the last child, so the children cover mLeftViewIndex + 1 up to
     * mRightViewIndex - 1.
     */
    private int                                    mRightViewIndex;

    protected ListAdapter                          mAdapter;

    /**
     * Views are added, and kept, up to 100 px past the left edge, and likewise past the right edge
     * below.
     */
    private int                                    mLimitLeft        = -100;
    private int                                    mLimitRight       = 100;

    public boolean                                 mAlwaysOverrideTouch;

    /**
     * Set by the data observer; the next onLayout rebuilds the outline and drops every child.
     */
    private boolean                                mDataChanged;

    // ============= CONSTRUCTOR ===============

    public CustomGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before initView, which reads Layout.getInstance(mContext).
        mContext = context;
        initView();
        mUpdateLayout = new Runnable() {
            public void run() {
                // Skipping the call while a layout is already pending keeps many posted runnables
                // from piling up layout requests.
                if (!CustomGrid.this.isLayoutRequested())
                    CustomGrid.this.requestLayout();
            };
        };
    }

    // ================ INIT ====================

    private synchronized void initView() {
        mBlockScroll = false;
        mAlwaysOverrideTouch = true;
        isScrollInLimitLower = false;
        mDataChanged = false;
        canDrawColomn = false;
        mRemovedViewQueue.clear();
        all_items.clear();
        arrayLayout.clear();
        indexOfLastLayout = 0;
        currentColomnIndex = -1;
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        // Starts the first column at the left margin xLeft instead of at 0.
        mDisplayOffset = Layout.getInstance(mContext).xLeft;
        mCurrentX = 0;
        mNextX = 0;
        // A fresh Scroller drops any fling in progress.
        mScroller = new Scroller(getContext());
        // mOnGesture is a field initializer, so it is already set when the constructor calls this.
        mGesture = new GestureDetector(getContext(), mOnGesture);
    }

    // ================ RESET ====================

    private synchronized void reset() {

        // initView empties arrayLayout, so fillArrayLayout must run before
        // selectDefaultCurrentLayout; random.nextInt on an empty pool throws
        // IllegalArgumentException.
        initView();

        fillArrayLayout();

        selectDefaultCurrentLayout();

        removeAllViewsInLayout();

        // Needs an adapter; setAdapter assigns mAdapter before calling reset.
        createView(getAdapter().getCount());

        post(mUpdateLayout);

    }

    // =============== ADD " adapter => grid " (after setAdapter) ===============

    public void addInAdapter(int nbNewElement) {
        // Continues the current pattern for the new items. Children are only created below
        // mAdapter.getCount(), so entries past the adapter count stay outline only.
        createView(nbNewElement);
        post(mUpdateLayout);
    }

    // ========================= CALC TOTAL WIDTH =================================

    private void calcTotalWidth() {

        // calcul the total width
        mMaxX = Layout.getInstance(mContext).xLeft * 2;   // margin at start
        // Makes the next onLayout subtract the view width from the new total.
        isMaxXSet = false;

        // Ends at 2 when a 'c' or 'd' entry comes after the last column-starting 'a' or 'b' entry;
        // that case adds one more column width after the loop.
        int plusOneIfColumn = 1;

        // calcul from items
        for (int i = 0; i < all_items.size(); i++) {
            ItemGrid itemgrid = all_items.get(i);

            // Any 'c' or 'd' entry sets the flag, whether or not it starts a column.
            if ((itemgrid.squareType == 'c') || (itemgrid.squareType == 'd')) {
                plusOneIfColumn = 2;
            }

            if (itemgrid.newColomn) {
                if ((itemgrid.squareType == 'a') || (itemgrid.squareType == 'b')) {
                    plusOneIfColumn = 1;
                }
                // Each column-starting entry adds one column. With xLeft 20 and
                // width_cell_and_marge 200, entries a(new), b, c(new) give 40 + 200 + 200 = 440,
                // and the trailing 'c' makes it 640.
                mMaxX += Layout.getInstance(mContext).width_cell_and_marge;
            }
        }

        if (plusOneIfColumn == 2) {
            mMaxX += Layout.getInstance(mContext).width_cell_and_marge;
        }

        if (mListenerScroll != null) {
            mListenerScroll.onTotalWidthGrid(mMaxX);
        }

        // Saved before the column room is added, so mSaveMaxX always holds the content width
        // alone.
        mSaveMaxX = mMaxX;

        if (canDrawColomn) {
            mMaxX += 1000;    // extra room for the opened column
        }
    }

    // ================ ADD VIEW (all items of grid) =========================

    private void createView(int nb) {
        // creat outline from nb of items

        for (int i = 0; i < nb; i++) {

            // Once the current pattern is used up, a new random pattern starts at its first entry.
            if (indexOfLastLayout >= getCurrentLayout().size()) {
                selectDefaultCurrentLayout();
                indexOfLastLayout = 0;
            }
            ItemGrid itemGrid = getCurrentLayout().get(indexOfLastLayout);
            all_items.add(itemGrid);
            indexOfLastLayout++;
        }

        // calcul the total width
        calcTotalWidth();

    }

    // ======== DEFINITION OF layout for grid ==================

    private void fillArrayLayout() {
        // Add
        arrayLayout.add(layoutType.LAYOUT_TYPE_1);
        arrayLayout.add(layoutType.LAYOUT_TYPE_2);
        arrayLayout.add(layoutType.LAYOUT_TYPE_3);
        arrayLayout.add(layoutType.LAYOUT_TYPE_4);
        arrayLayout.add(layoutType.LAYOUT_TYPE_5);
        arrayLayout.add(layoutType.LAYOUT_TYPE_6);

    }

    private void selectDefaultCurrentLayout() {
        // Picks uniformly among the types still in the pool.
        int nombreAleatoire = random.nextInt(arrayLayout.size());
        currentLayout = arrayLayout.get(nombreAleatoire);
        arrayLayout.remove(nombreAleatoire);

        // Refills as soon as the sixth pick empties the pool, so the next call always has a type
        // to choose.
        if (arrayLayout.size() == 0) {
            fillArrayLayout();
        }
    }

    /**
     * Maps the current pattern type to its entry list in Layout; returns null for any other value.
     */
    private List<ItemGrid> getCurrentLayout() {

        if (currentLayout == layoutType.LAYOUT_TYPE_1) {
            return Layout.layout_1;
        } else if (currentLayout == layoutType.LAYOUT_TYPE_2) {
            return Layout.layout_2;
        } else if (currentLayout == layoutType.LAYOUT_TYPE_3) {
            return Layout.layout_3;
        } else if (currentLayout == layoutType.LAYOUT_TYPE_4) {
            return Layout.layout_4;
        } else if (currentLayout == layoutType.LAYOUT_TYPE_5) {
            return Layout.layout_5;
        } else if (currentLayout == layoutType.LAYOUT_TYPE_6) {
            return Layout.layout_6;
        }
        return null;
    }

    // ======= CREAT FINAL OUTLINE OF GRID ( ADD VIEW ) ========================

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Nothing can be laid out before setAdapter.
        if (mAdapter == null) {
            return;
        }

        if (mDataChanged) {

            // initView zeroes mCurrentX, so it is saved first and passed on as mNextX. This keeps
            // the rebuilt grid at the same scroll position. The items are then drawn again for the
            // adapter's count, as reset does.
            int oldCurrentX = mCurrentX;
            initView();      // reset
            fillArrayLayout();
            selectDefaultCurrentLayout();
            createView(mAdapter.getCount());
            // The dropped children are not offered to mRemovedViewQueue, which initView has just
            // cleared, so the refill calls the adapter with null convertViews.
            removeAllViewsInLayout();
            mNextX = oldCurrentX;
            mDataChanged = false;
        }

        boolean isFliing = false;
        // True while a fling or scrollTo animation runs; its current x becomes the target.
        // isFliing records that so onScrollEnd can fire when the run ends.
        if (mScroller.computeScrollOffset()) {
            isFliing = true;
            mNextX = mScroller.getCurrX();
        }

        // left limit & stop of filing
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }

        // right limit & stop of filing
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // calcul miracle right limit !
        if (!isMaxXSet) {
            // Turns content width into the largest left offset, e.g. 640 - 480 = 160. On the pass
            // that sets it, the clamp above has already used the full width.
            mMaxX = mMaxX - getWidth();
            if (mMaxX < 0) {
                mMaxX = 0;
            }
            isMaxXSet = true;
        }

        // Negative when the content moves left to show later items, because mNextX grew.
        int distance_x_scroll = mCurrentX - mNextX;

        if (!canDrawColomn) {
            // Without an open column, one pass moves at most 60 px: with mCurrentX 500 and mNextX
            // 600, the distance -100 becomes -60 and mNextX becomes 560.
            if ((Math.abs(distance_x_scroll) > 60)) {
                if (distance_x_scroll > 0) {
                    distance_x_scroll = 60;
                } else {
                    distance_x_scroll = -60;
                }
                mNextX = mCurrentX - distance_x_scroll;
            }
        }

        // fill the screen
        fillList(distance_x_scroll);

        // When content is wider than the view and the previous offset plus the width runs past the
        // content end, the offset is pinned to the end: 640 - 480 = 160.
        if ((mSaveMaxX > getWidth()) && ((getWidth() + mCurrentX > mSaveMaxX) && !canDrawColomn)) {
            mCurrentX = mSaveMaxX - getWidth();
        } else {
            mCurrentX = mNextX;
        }

        // notify the scroll listener
        if (mListenerScroll != null) {
            if (mLeftViewIndex < 0) {
                mListenerScroll.onScroll(mCurrentX, 0);
            } else {
                mListenerScroll.onScroll(mCurrentX, mLeftViewIndex);
            }
        }

        // keep laying out while the scroller is running
        if (!mScroller.isFinished()) {
            // removeColomn clears currentColomnIndex and then starts a scroll, so column mode ends
            // on the first pass of that scroll.
            if ((currentColomnIndex == -1) && canDrawColomn) {
                canDrawColomn = false;
            }

            // Reposts so the next pass continues the animation.
            post(mUpdateLayout);

            // Else end of scrolling
        } else if (isFliing) {
            if (mListenerScroll != null) {
                mListenerScroll.onScrollEnd();
            }
        }

    }

    //================= FILL OPERATIONS ==========================

    // add a view to the grid
    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Children without params fill the grid; the AT_MOST measure below still caps them at
            // the grid size.
            params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        // addViewInLayout does not request a new layout, which matters because this runs inside
        // onLayout.
        addViewInLayout(child, viewPos, params, true);
        // measure the child with the grid size as upper bound
        child.measure(
                MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    // add a view to the right && left if the view is empty
    private void fillList(final int distance_x_scroll) {
        int edge_right = 0;
        int edge_left = 0;

        // The last child's right edge is where new items go; it stays 0 when there are no
        // children.
        View child = getChildAt(getChildCount() - 1);

        int saveRight = mRightViewIndex;    // end drawing the right

        if (child != null) {
            edge_right = (child.getRight());
        }
        fillListRight(edge_right, distance_x_scroll);

        // Right after the edge fill, so the rightmost column is completed before positioning.
        fillBottomOfColomnRight();

        int saveLeft = mLeftViewIndex;

        child = getChildAt(0);
        if (child != null) {
            edge_left = child.getLeft();
        }
        fillListLeft(edge_left, distance_x_scroll);

        fillTopOfColomnLeft();

        // Children are moved before the removals, which check edges with the same pending
        // distance.
        positionItems(distance_x_scroll);

        // if the right index changed, remove items not wille be seen
        if (saveRight != mRightViewIndex) {
            removeNonVisibleItemsLeft(distance_x_scroll);
        }

        if (saveLeft != mLeftViewIndex) {
            removeNonVisibleItemsRight(distance_x_scroll);
        }

    }

    // fill the top of column if the top cell is empty ,  if it is the left
    private void fillTopOfColomnLeft() {
        // Index of the first child's item. The loop adds earlier items until it reaches an item
        // marked isTopAndColomnFull or item 0, so mLeftViewIndex never goes below -1.
        int referenceIndex = mLeftViewIndex + 1;

        while (referenceIndex > 0) {
            if (!all_items.get(referenceIndex).isTopAndColomnFull) {
                View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
                addAndMeasureChild(child, 0);
                // When the item that was first starts a column, the newly added item lies in the
                // previous column, so the first column's x moves left by one column.
                if (all_items.get(referenceIndex).newColomn) {
                    mDisplayOffset -= Layout.getInstance(mContext).width_cell_and_marge;
                }

                mLeftViewIndex--;

            } else {

                break;

            }

            referenceIndex--;

        }
    }

    // fill left
    private void fillListLeft(int edge_left, final int distance_x_scroll) {
        // Adds items from right to left while the left edge, after the pending move, is still
        // within 100 px of the view's left edge.
        while (edge_left + distance_x_scroll > mLimitLeft && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);

            // Adding an item that starts a column moves both the fill edge and the first column's
            // x left by one column width.
            if (all_items.get(mLeftViewIndex).newColomn) {
                edge_left -= Layout.getInstance(mContext).width_cell_and_marge;
                mDisplayOffset -= Layout.getInstance(mContext).width_cell_and_marge;
            }

            mLeftViewIndex--;
        }
    }

    // fill the bottom of column if the bottom cell is empty ,  if it is the right
    private void fillBottomOfColomnRight() {
        // Adds items after the last child until it reaches an item marked isTopAndColomnFull or
        // the end of the outline or the adapter, so the rightmost column is not cut off.
        int referenceIndex = mRightViewIndex;

        while (referenceIndex < all_items.size()) {
            if (!all_items.get(referenceIndex).isTopAndColomnFull && referenceIndex < mAdapter.getCount()) {
                View child = mAdapter.getView(referenceIndex, mRemovedViewQueue.poll(), this);
                addAndMeasureChild(child, -1);
                mRightViewIndex++;

            } else {
                break;
            }

            referenceIndex++;
        }
    }

    // fill right
    private void fillListRight(int edge_right, final int distance_x_scroll) {
        // The first added item shares the column whose right edge is already edge_right, so only
        // later column starts move the edge.
        int compteurColumn = 1;
        while (edge_right + distance_x_scroll < getWidth() + mLimitRight
                && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);


            if ((compteurColumn != 1) && (all_items.get(mRightViewIndex).newColomn)) {
                edge_right += Layout.getInstance(mContext).width_cell_and_marge;
            }

            mRightViewIndex++;
            compteurColumn++;

        }
    }

    //================== REMOVE OPERATIONS ========================

    // if view is out of the left part , remove it
    private void removeNonVisibleItemsLeft(final int distance_x_scroll) {
        View child = getChildAt(0);
        // Removes first children whose right edge, after the pending move, is at or left of -100
        // px.
        while (child != null && child.getRight() + distance_x_scroll <= mLimitLeft) {

            // Item mLeftViewIndex + 2 is the one after the child being removed. If it starts a
            // column, the first column's x moves right by one column. The loop stops before the
            // last adapter item would be removed.
            if (mLeftViewIndex + 2 < mAdapter.getCount()) {
                if (all_items.get(mLeftViewIndex + 2).newColomn) {
                    mDisplayOffset += Layout.getInstance(mContext).width_cell_and_marge;
                }
            } else {
                break;
            }

            // Queued for reuse before the indexes move on.
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);
        }
    }

    // if view is out of the right part , remove it
    private void removeNonVisibleItemsRight(final int distance_x_scroll) {
        View child = getChildAt(getChildCount() - 1);
        // Removes last children whose left edge, after the pending move, is at or past the view
        // width plus 100 px; mDisplayOffset stays, since it refers to the left side.
        while (child != null && child.getLeft() + distance_x_scroll >= getWidth() + mLimitRight) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    //============ TOOLS =================

    // positioning items in the grid ( translation horizontal +- (dx) )
    private void positionItems(final int dx) {
        if (getChildCount() > 0) {

            // init
            mDisplayOffset += dx;

            int left = mDisplayOffset;
            // Child i holds adapter item mLeftViewIndex + 1 + i.
            int itemIndex = mLeftViewIndex + 1;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ItemGrid itemgrid = all_items.get(itemIndex);
                // The row comes from the entry's ySquare and is placed below the top padding that
                // onMeasure sets to yTop.
                int top = Layout.getInstance(mContext).height_cell_and_marge * itemgrid.ySquare + getPaddingTop();

                // move to px= next column
                if ((i != 0) && (itemgrid.newColomn)) {
                    left += Layout.getInstance(mContext).width_cell_and_marge;
                }

                // add colomn
                if (itemIndex == currentColomnIndex) {
                    // Because x accumulates, the open column's item and every child after it shift
                    // right by the column width.
                    left += Layout.getInstance(mContext).column_type.x;
                }

                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());

                itemIndex++;

            }
        }
    }

    // =========)) COLOMN MANAGMENT (((==================================

    public void removeColomn() {
        int saveIndexColomn = currentColomnIndex;

        currentColomnIndex = -1;

        // Takes back the room that addColomn added.
        mMaxX = mMaxX - 1000;    // remove the extra room of the opened column

        if (isScrollInLimitLower) {
            // No scroll runs here to end the column mode in onLayout, so it ends now.
            canDrawColomn = false;
            positionItems(mCurrentX);
            fillList(mCurrentX);
            positionItems(mCurrentX);
        } else {
            // Re-lays out the children without the gap, then scrolls so the closed column's former
            // spot is centred.
            positionItems(0);
            scrollTo(mCurrentX + getLeftOfChild(saveIndexColomn) - Layout.getInstance(mContext).column_type.x / 2 - getWidth() / 2 + Layout.getInstance(mContext).xLeft);
        }
    }

    /**
     * Adds one column width for each column-starting entry before the index, including entry 0,
     * then converts to view coordinates. With entries 0 and 3 starting columns, width 200 and
     * mCurrentX 150, index 5 gives 400 - 150 = 250.
     */
    private int getLeftOfChild(int indexOfLayout) {
        // sum of the "px" of all Colomns before this element

        int left = 0;

        for (int i = 0; i < indexOfLayout && i < all_items.size(); i++) {
            ItemGrid itemgrid = all_items.get(i);
            if (itemgrid.newColomn) {
                left += Layout.getInstance(mContext).width_cell_and_marge;
            }
        }

        return left - mCurrentX;
    }

    private int addColomn(int indexOfLayout) {
        canDrawColomn = true;

        // The tapped entry's colomn value is an offset from the tapped index to the item where the
        // column opens.
        currentColomnIndex = all_items.get(indexOfLayout).colomn + indexOfLayout;

        // save of left of new Colomn
        int x_left = getLeftOfChild(currentColomnIndex);
        int x_left_final;
        // Offset that centres the column: mCurrentX 100, x_left 300, column width 400, view width
        // 480, xLeft 20 give 100 + 300 + 200 - 240 + 20 = 380.
        int scrollInScreen = mCurrentX + x_left + Layout.getInstance(mContext).column_type.x / 2 - getWidth() / 2 + Layout.getInstance(mContext).xLeft;

        // if the colomn will be in the View , do not "miracle scroll"
        if (scrollInScreen <= 0) {
            x_left_final = x_left;
            isScrollInLimitLower = true;
        } else {
            // Where the column's left ends up after that scroll: 300 - (380 - 100) = 20.
            x_left_final = x_left - (scrollInScreen - mCurrentX);
            isScrollInLimitLower = false;
        }

        mMaxX = mMaxX + 1000;    // extra room for the opened column
        scrollTo(scrollInScreen);

        // Returns the column's left inside the view, 20 + 20 = 40 in the example. A target at or
        // below 0 is clamped to 0 by onLayout.
        return Layout.getInstance(mContext).xLeft + x_left_final;
    }

    public synchronized void scrollTo(int x) {
        // Animates from the current target, not from mCurrentX; onLayout reads each step through
        // computeScrollOffset.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        post(mUpdateLayout);
    }

    //================ GESTURE LISTENER (scrolling operations) ====================

    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        // detected a event single touch down
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any running fling.
            return CustomGrid.this.onDown(e);
        }

        // detected fling (lift in after evenement of scrolling)
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!isScrollOfBar) {
                return CustomGrid.this.onFling(e1, e2, velocityX, velocityY);
            } else { // if it is the scrollBar
                // Swapping the events and negating the velocity makes scroll bar flings move the
                // content the opposite way to the bar's finger motion.
                return CustomGrid.this.onFling(e2, e1, -velocityX, velocityY);
            }
        }

        // detected the scrolling
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (CustomGrid.this) {
                if (!isScrollOfBar) {
                    // GestureDetector gives the previous minus the current x, so dragging left
                    // increases the offset.
                    mNextX += (int) distanceX;
                } else {
                    // Scroll bar drags are scaled by the integer ratio of content width to view
                    // width, with reversed sign: 2400 / 480 = 5, so a 10 px bar move shifts
                    // content 50 px. When the content is narrower than the view, the ratio is 0.
                    mNextX -= mSaveMaxX / widthScreen * (int) distanceX;
                }
            }
            CustomGrid.this.post(mUpdateLayout);
            return true;
        }

        // single touch up in a cell
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Hit-tests the tap, given in this view's coordinates, against each child's bounds.
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                int top = child.getTop();
                int bottom = child.getBottom();
                viewRect.set(left, top, right, bottom);

                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    if (mOnItemClicked != null) {
                        // Stops scrolling and blocks touch until setmBlockScroll(false). Only the
                        // click branch opens a column.
                        mScroller.forceFinished(true);
                        mBlockScroll = true;
                        // the left offset of the opened column is passed as position
                        int newOffset = addColomn(mLeftViewIndex + 1 + i);
                        mOnItemClicked.onItemClick(CustomGrid.this, child,
                                newOffset, mLeftViewIndex + 1 + i);
                    }

                    if (mOnItemSelected != null) {
                        mScroller.forceFinished(true);
                        mBlockScroll = true;
                        mOnItemSelected.onItemSelected(CustomGrid.this, child, mLeftViewIndex
                                + 1 + i, mAdapter.getItemId(mLeftViewIndex + 1 + i));
                    }
                    // Only the first child that contains the tap is handled.
                    break;
                }

            }
            return true;
        }

    };

    // if a fling instance is detected
    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (CustomGrid.this) {
            // Velocity is negated because a finger moving right shows earlier content; the fling
            // is bounded to 0..mMaxX.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, this.mMaxX, 0, 0);
        }
        post(mUpdateLayout);
        return true;
    }

    // if a single touch down is set
    protected boolean onDown(MotionEvent e) {
        // Stops a fling when a finger touches down, so the grid stays under it.
        mScroller.forceFinished(true);
        return true;
    }

    // for SCROLL BAR
    public boolean onTouchEventForScrollBar(MotionEvent event) {

        // Must be set before the detector sees the event, because its callbacks read it.
        this.isScrollOfBar = true;

        if (!mBlockScroll) {

            // The scroll end is reported on finger lift, before any fling that follows.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mListenerScroll != null) {
                    mListenerScroll.onScrollEnd();
                }
            }
            mGesture.onTouchEvent(event);
        }
        // Events are always consumed, even while blocked.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Marks touches made directly on the grid, so they are not reversed or scaled.
        this.isScrollOfBar = false;

        if (!mBlockScroll) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mListenerScroll != null) {
                    mListenerScroll.onScrollEnd();
                }
            }
            mGesture.onTouchEvent(event);
        }
        return true;
    }

    // ==================== GETTER && SETTER TOOLS ===========================

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old adapter first, so it can no longer flag changes.
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mDataObserver);

        mAdapter = adapter;
        // The adapter must not be null, since it is dereferenced here.
        mAdapter.registerDataSetObserver(mDataObserver);

        // Rebuilds the outline and the children for the new adapter's count.
        reset();
    }

    public void setListenerScroll(ListenerScroll list) {
        mListenerScroll = list;
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelected = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClicked = listener;
    }

    /**
     * Selection is not tracked; this call has no effect.
     */
    @Override
    public void setSelection(int position) {
    }

    @Override
    public View getSelectedView() {
        // No selected view is tracked, so this returns null.
        return null;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    // Measure the grid and its content to determine the measured width and the
    // measured height
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = Layout.getInstance(mContext).width_layout;
        int desiredHeight = Layout.getInstance(mContext).height_layout;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Top and bottom padding of yTop; positionItems offsets rows by the top padding.
        setPadding(0, Layout.getInstance(mContext).yTop, 0, Layout.getInstance(mContext).yTop);

        int width;
        int height;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
            // Each branch records the resolved width for the scroll bar scaling.
            widthScreen = width;

        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
            widthScreen = width;

        } else {
            // Be whatever you want
            width = desiredWidth;
            widthScreen = width;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        } else {
            // Be whatever you want
            height = desiredHeight;
        }

        // Padding is added after the spec is resolved, so even an EXACTLY height grows: 600 with
        // yTop 10 gives 620.
        height += getPaddingTop() + getPaddingBottom();

        // MUST CALL THIS
        setMeasuredDimension(width, height);

    }

    public char getSquareTypeAtPosition(int position) {
        // Reads the outline entry; a position at or past all_items.size() throws
        // IndexOutOfBoundsException.
        return all_items.get(position).squareType;
    }

    /**
     * Clears the touch block set by a tap, or sets it.
     */
    public void setmBlockScroll(boolean mBlockScroll_tmp) {
        mBlockScroll = mBlockScroll_tmp;
    }

    // ===================== Observer on the adapter ===================================

    private DataSetObserver mDataObserver = new DataSetObserver() {

        public void onChanged() {
            synchronized (CustomGrid.this) {
                // Synchronized on the grid like onLayout; the flag is consumed on the next layout
                // pass.
                mDataChanged = true;
            }
            invalidate();
            post(mUpdateLayout);

        }

        public void onInvalidated() {
            // Rebuilds the outline at once from the adapter's current count, without waiting for
            // onLayout.
            reset();
            invalidate();
            post(mUpdateLayout);

        }

    };

}
