/*
 * Lays out adapter views as a horizontal strip of fixed-width columns and snaps so that one
 * column, the centre index, sits in the middle of the view. Touches go through a GestureDetector:
 * dragging moves the target x directly, while flings, releases and double taps pick a column and
 * start a Scroller animation toward column times column width. Each move posts a layout request,
 * and onLayout moves the children, drops the ones that have left the view into a recycle queue and
 * fills the gaps from the adapter. When a snap lands, the change-post listener gets the new centre
 * index. Column sizes are static fields recomputed in onMeasure, so every instance shares them.
 */
package com.valvolix.fubiz.customview;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.valvolix.fubiz.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * CustomHorizontalScrollView is customers view that we could setAdapter, implement infinity scrolling
 * Item selection, Snap to item
 * **/

public class CustomHorizontalScrollView extends AdapterView<ListAdapter> {

    /**
     * Shared by all instances and overwritten on each measure pass, from dimension resources in
     * normal mode or from the view width in full-screen mode.
     */
    public static int MARGIN_LEFT_RIGHT;
    public static int MARGIN_TOP_BOTTOM;
    public static int IMG_WIDTH;
    public static int IMG_HEIGHT;
    public static int IMG_AND_BORDER_W;
    public static int IMG_AND_BORDER_H;
    protected ListAdapter mAdapter;
    /**
     * mCurrentX is the scroll position the children were last laid out at, and mNextX is the
     * position the next layout should show; their difference is the shift applied to every child.
     */
    protected int mCurrentX, mNextX;
    public boolean mAlwaysOverrideTouch = true;
    protected Scroller mScroller;
    /**
     * The two index fields name the adapter positions just outside the children on each side;
     * mDisplayOffset is the left edge of the first child; xGoTo is the x the current snap aims
     * for.
     */
    private int mLeftViewIndex, mRightViewIndex, mViewCenterIndex, mDisplayOffset, mMaxX, xGoTo;
    private boolean isMoving;
    /**
     * Children that scrolled out of view, handed back to the adapter as convert views when
     * filling.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private GestureDetector mGesture;
    private boolean mDataChanged = false;
    /**
     * -1 until the first measure, then the left offset that centres one column in the view.
     */
    private int widthToMoveNext = -1;
    private boolean isFullScreen = false;
    private OnTryToGetOldPostListener ontrytogetoldpostlistener;
    private OnChangePostListener onchangepostlistener;
    private Context mContext;
    private View.OnTouchListener touchListener = new OnTouchListener() {

        int x_down;
        int x_up;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keeps parents such as a vertical scroller from taking the gesture over once it
            // starts here.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            try {
                // A fling that picked a column ends handling here, so the release check below does
                // not snap a second time.
                if (mGesture.onTouchEvent(event)) return true;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x_down = (int) event.getX();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    x_up = (int) event.getX();
                    // A release snaps one column when the drag is longer than half an image width.
                    // For example, with IMG_WIDTH 200, a 150 px drag to the right passes 100 and
                    // shows the previous column; an 80 px drag snaps back to the current one.
                    if (x_up - x_down > 0)
                        if (x_up - x_down > IMG_WIDTH / 2) {
                            showColumn(mViewCenterIndex - 1);
                            return true;
                        }
                    if (x_down - x_up > 0)
                        if (x_down - x_up > IMG_WIDTH / 2) {
                            showColumn(mViewCenterIndex + 1);
                            return true;
                        }
                    showColumn(mViewCenterIndex);
                    return true;
                }
            } catch (Exception e) {
            }

            // Any exception thrown while handling ends up here, and the event is reported as not
            // consumed.
            return false;
        }
    };
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

        private final int SWIPE_MIN_DISTANCE = 5;
        private final int SWIPE_THRESHOLD_VELOCITY = 300;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // e1 is the down event and e2 the last move, so a positive e1 minus e2 means the
                // finger went left, toward the next column. Both a 5 px distance and a 300 px/s
                // speed are needed.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showColumn(mViewCenterIndex + 1);
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    showColumn(mViewCenterIndex - 1);
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            synchronized (CustomHorizontalScrollView.this) {
                // distanceX is the previous x minus the current x, so moving the finger left
                // raises mNextX and shifts the content left.
                mNextX += (int) distanceX;
            }
            handler.post(mUpdateLayout);
            return true;
        }
    };
    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized (CustomHorizontalScrollView.this) {
                // Only flags the change; onLayout rebuilds the children on its next pass.
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }

    };
    private Runnable mUpdateLayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the view.
     */
    private Handler handler = new Handler();

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        setOnTouchListener(touchListener);
        initView();
    }

    private synchronized void initView() {
        // Starting at -1 means nothing fills on the left until a child is removed there.
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mCurrentX = 0;
        mNextX = 0;
        mViewCenterIndex = 0;
        xGoTo = 0;
        // Starts true with xGoTo and mNextX both 0, so the first layout with an adapter reports
        // column 0 to the change-post listener.
        isMoving = true;
        mRemovedViewQueue.clear();
        if(widthToMoveNext != -1)
            mDisplayOffset = widthToMoveNext;
        // Only ever set to Integer.MAX_VALUE here, so only the clamp at 0 limits scrolling.
        mMaxX = Integer.MAX_VALUE;
        mScroller = new Scroller(getContext());
        mGesture = new GestureDetector(getContext(), mOnGesture);
        mGesture.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {return false;}
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {return false;}
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // reset below puts the centre back to 0, so the index is saved first. If it was
                // already 0, setSelection returns at once because the centre matches, and the
                // strip stays at the start.
                int savePosition = mViewCenterIndex;
                isFullScreen = !isFullScreen;
                reset();
                changeMesureForFullScreen();
                setSelection(savePosition);
                return false;
            }
        });
    }

    /**
     * Clears the scroll state, the children and the recycle queue. The removed children are not
     * queued, so the next fill gets new views from the adapter.
     */
    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    public void addInAdapter(int nbNewElement) {
        requestLayout();
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top,
                                         int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (mAdapter == null) {
            return;
        }

        if (mDataChanged) {
            // Restarts the fill at the first position after the left index, so the same range is
            // fetched again with the new data.
            mRightViewIndex = mLeftViewIndex + 1;
            mRemovedViewQueue.clear();
            removeAllViewsInLayout();
            mDataChanged = false;
            showColumn(mViewCenterIndex);
        }

        // While an animation runs, it drives the target position; the clamps below then keep it at
        // or above 0.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }

        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        // Negative when scrolling forward. For example, current 0 and next 240 give -240, which
        // moves every child 240 px left.
        int distance_x_scroll = mCurrentX - mNextX;

        removeNonVisibleItems(distance_x_scroll);
        fillList(distance_x_scroll);
        positionItems(distance_x_scroll);

        mCurrentX = mNextX;

        if (!mScroller.isFinished()) {
            // Schedules another pass for each animation frame until the Scroller reports it has
            // finished.
            handler.post(mUpdateLayout);
        }

        // Fires once per move, when the snap reaches its target. Clearing isMoving stops later
        // passes from repeating it. The listener runs after this layout pass, so the texts it
        // sets are measured again.
        if (isMoving && mNextX == xGoTo) {
            isMoving = false;
            // Copied so the posted task reports the column reached now, even if the centre changes
            // before it runs.
            final int indexPost = mViewCenterIndex;
            if (onchangepostlistener != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onchangepostlistener.onChangePost(indexPost);
                    }
                });
        }
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Views that come without layout params fill the parent.
            params = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
        }

        // Position 0 puts the child first and -1 puts it last, which keeps the child order
        // matching adapter order.
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(),
                MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
                MeasureSpec.AT_MOST));
    }

    private void fillList(final int distance_x_scroll) {
        int first_child_left = 0;
        int last_child_right = 0;

        // The right side fills first, then the left, each from the edge of the current outermost
        // child.
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            last_child_right = child.getRight();
        }
        fillListRight(last_child_right, distance_x_scroll);

        child = getChildAt(0);
        if (child != null) {
            first_child_left = child.getLeft();
        }
        fillListLeft(first_child_left, distance_x_scroll);
    }

    private void fillListLeft(int first_child_left,
                              final int distance_x_scroll) {
        while (first_child_left + distance_x_scroll > 0
                && mLeftViewIndex >= 0) {
            // poll returns null when the queue is empty, and the adapter then builds a new view.
            View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(),
                    this);
            addAndMeasureChild(child, 0);
            first_child_left -= child.getMeasuredWidth();
            // A child added on the left moves the strip's left edge out by its width, so the
            // children already shown keep their places.
            mDisplayOffset -= child.getMeasuredWidth();
            mLeftViewIndex--;
        }
    }

    private void fillListRight(int last_child_right,
                               final int distance_x_scroll) {
        // Adds children while the shifted right edge is still short of the view width, stopping at
        // the adapter's last item.
        while (last_child_right + distance_x_scroll < getWidth()
                && mRightViewIndex < mAdapter.getCount()) {
            View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(),
                    this);
            addAndMeasureChild(child, -1);
            last_child_right += child.getMeasuredWidth();
            mRightViewIndex++;
        }
    }

    private void removeNonVisibleItems(final int distance_x_scroll) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + distance_x_scroll <= 0) {
            // Each removed left child moves the offset right by its width, so the remaining
            // children do not jump left.
            mDisplayOffset += child.getMeasuredWidth();
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;
            child = getChildAt(0);

        }

        child = getChildAt(getChildCount() - 1);
        // Children whose shifted left edge is at or past the view width go back to the queue and
        // lower the right index.
        while (child != null && child.getLeft() + distance_x_scroll >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Adds the shift to the offset and lays children one after another from it. For example,
     * offset 100 and dx -30 give 70, so two 200 px children go at 70 to 270 and 270 to 470.
     */
    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            mDisplayOffset += dx;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                child.layout(left, 0, left + childWidth, childHeight);
                left += childWidth;
            }
        }
    }

    /**
     * Needs an adapter. Indexes 0 to count minus 2 become the new centre. The last index instead
     * hands the last child to the old-post listener and keeps the centre. Other values keep the
     * centre too, so in both cases the strip animates back to the current column.
     */
    public void showColumn(int columnToGo) {
        if (columnToGo >= 0 && columnToGo < mAdapter.getCount() - 1) {
            if (mViewCenterIndex != columnToGo) {
                mViewCenterIndex = columnToGo;
                isMoving = true;
            }
        } else if (columnToGo == mAdapter.getCount() - 1) {
            if (ontrytogetoldpostlistener != null)
                ontrytogetoldpostlistener.onTryToGetOldPost(getChildAt(getChildCount() - 1));
        }
        // For example, with a 240 px column, index 3 aims at x 720.
        xGoTo = mViewCenterIndex * IMG_AND_BORDER_W;
        scrollTo(xGoTo);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public synchronized void scrollTo(int x) {
        // Starts from where the next layout would be and uses the Scroller's default duration; the
        // posted layout then keeps stepping the animation.
        mScroller.startScroll(mNextX, 0, x - mNextX, 0);
        handler.post(mUpdateLayout);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }

        mAdapter = adapter;
        // Expects a non-null adapter, since it registers the observer on it directly.
        mAdapter.registerDataSetObserver(mDataObserver);
        reset();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        // Selection is kept as the centre index, not as a child view.
        return null;
    }

    private void changeMesureForFullScreen(){
        Resources r = mContext.getResources();

        if (!isFullScreen) {
            IMG_WIDTH = r.getDimensionPixelSize(R.dimen.img_width);
            IMG_HEIGHT = r.getDimensionPixelSize(R.dimen.img_height);
            MARGIN_LEFT_RIGHT = r.getDimensionPixelSize(R.dimen.margin_left_right);
            MARGIN_TOP_BOTTOM = r.getDimensionPixelSize(R.dimen.margin_top_bottom);
            IMG_AND_BORDER_W = IMG_WIDTH + MARGIN_LEFT_RIGHT*2;
            IMG_AND_BORDER_H = IMG_HEIGHT + MARGIN_TOP_BOTTOM * 2;
        } else {
            // In full-screen mode one column spans the whole view width, with no margins.
            IMG_WIDTH = getWidth();
            IMG_HEIGHT = r.getDimensionPixelSize(R.dimen.img_height) + r.getDimensionPixelSize(R.dimen.margin_top_bottom)*2;
            MARGIN_LEFT_RIGHT = 0;
            MARGIN_TOP_BOTTOM = 0;
            IMG_AND_BORDER_W = IMG_WIDTH;
            IMG_AND_BORDER_H = IMG_HEIGHT-1;
        }
        // Centres one column. For example, a 1080 px view and 240 px columns give 540 minus 120,
        // an offset of 420.
        widthToMoveNext = getWidth()/2 - IMG_AND_BORDER_W/2;
        mDisplayOffset = widthToMoveNext;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the spec size in both modes, and the height is always one column
        // plus its vertical border.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        Resources r = mContext.getResources();

        if (!isFullScreen) {
            IMG_WIDTH = r.getDimensionPixelSize(R.dimen.img_width);
            IMG_HEIGHT = r.getDimensionPixelSize(R.dimen.img_height);
            MARGIN_LEFT_RIGHT = r.getDimensionPixelSize(R.dimen.margin_left_right);
            MARGIN_TOP_BOTTOM = r.getDimensionPixelSize(R.dimen.margin_top_bottom);
            IMG_AND_BORDER_W = IMG_WIDTH + MARGIN_LEFT_RIGHT*2;
            IMG_AND_BORDER_H = IMG_HEIGHT + MARGIN_TOP_BOTTOM * 2;
        } else {
            IMG_WIDTH = widthSize;
            IMG_HEIGHT = r.getDimensionPixelSize(R.dimen.img_height) + r.getDimensionPixelSize(R.dimen.margin_top_bottom)*2;
            MARGIN_LEFT_RIGHT = 0;
            MARGIN_TOP_BOTTOM = 0;
            IMG_AND_BORDER_W = IMG_WIDTH;
            IMG_AND_BORDER_H = IMG_HEIGHT-1; // -1 according to border
        }
        widthToMoveNext = widthSize/2 - IMG_AND_BORDER_W/2;
        setMeasuredDimension(widthSize, IMG_AND_BORDER_H);
    }

    public interface OnTryToGetOldPostListener {
        public void onTryToGetOldPost(View view);
    }

    public interface OnChangePostListener {
        public void clear_post_content();

        public void onChangePost(int indexPost);
    }

    private void forceShowColumn(final int column) {
        if (mViewCenterIndex != column) {
            mViewCenterIndex = column;
            // The centre is already set when the delayed run calls showColumn, so that call leaves
            // isMoving as it is and only animates to the column.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showColumn(mViewCenterIndex);
                }
            }, 200);
        }
    }

    @Override
    public void setSelection(int position) {

        // Out-of-range positions, the current centre and a missing adapter are all ignored.
        if (mAdapter == null || position < 0 || mAdapter.getCount() - 1 < position || position == mViewCenterIndex) {
            return;
        }

        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        // Jumps without animation. Both x values are set equal, so the next layout applies no
        // shift. The children are dropped, so that it fills again from position, centred.
        View child = getChildAt(0);
        mAdapter.getView(position, child, this);
        removeAllViewsInLayout();
        mDisplayOffset = widthToMoveNext;
        requestLayout();
        mCurrentX = IMG_AND_BORDER_W * position;
        mNextX = mCurrentX;
        mViewCenterIndex = position;

        if (isFullScreen) {
            // The right fill starts at the chosen position and the left fill at the one before it,
            // with the first child at the centring offset.
            mLeftViewIndex = position - 1;
            mRightViewIndex = position;
        } else {
            mLeftViewIndex = position - 1;
            mRightViewIndex = position;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses the centring offset from the latest measure pass, so a resize keeps the centre
        // column centred.
        mDisplayOffset = widthToMoveNext;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setOnTryToGetOldPostListener(OnTryToGetOldPostListener ontrytogetoldpostlistener) {
        this.ontrytogetoldpostlistener = ontrytogetoldpostlistener;
    }

    public void setOnChangePostListener(OnChangePostListener onchangepostlistener) {
        this.onchangepostlistener = onchangepostlistener;
    }
}
