/*
 * Shows a horizontally scrolling strip of text tabs kept in step with a ViewPager, with the
 * selected tab centred in the middle of three visible slots. Callers give the labels with
 * setTextTab, the edge listener with setOnCustomBarScrollListener and the pager with
 * setWithViewPager, then call buildTabs once a layout has sized the slots. Tabs sit in a
 * LinearLayout between two empty padding views, so scrolling to position times the slot width
 * centres that tab. Taps, the previous/next methods and touch release set the pager's current
 * item, and its page listener scrolls the strip, recolours the tabs and reports which edges can
 * still scroll.
 */
package com.zennolor.ap.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.ais_pfdc_tvremote3_gbl.R;

import java.util.ArrayList;
import java.util.List;

public class CustomTabView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Interface of Listener
     */
    public interface ScrollListener {
        void onEdgeStateChanged(boolean canScrollLeft, boolean canScrollRight);
    }

    private Context mContext;
    private ViewPager viewPager;
    private int currentPosition;
    /**
     * Width of one tab slot: a third of the view width when there is more than one tab. Every
     * scroll offset and the snap in onTouchEvent use it.
     */
    private int fullTabWidth;
    private int fullTabHeight;
    private int tabWidth; // Tab width
    private int tabHeight; // Tab height
    private boolean needsMeasure; // If tab needs measure
    /**
     * selectedIndex is the index reported to the edge listener; setScrollPosition, the snap and
     * the previous/next methods move it.
     */
    private int tabCount, selectedIndex;
    private String[] tabTexts;
    private LinearLayout tabContainer; // Container which contains tabs
    private List<TextView> tabViews; // List of tabs
    private float textSize;
    private Drawable backgroundDrawable;
    private int normalTextColor, selectedTextColor;
    private ScrollListener scrollListener;
    // Last horizontal scroll offset
    private int scrollX;

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Update arrow when tab swiped
     */
    private void updateArrows(int tabPosition) {
        // With five tabs, position 1 reports (false, true) and position 3 reports (true, false).
        // The listener has to be set before any tab is positioned.
        scrollListener.onEdgeStateChanged(tabPosition > 1, tabPosition < tabCount - 2);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        if (attrs != null) {
            // Text size and colours come only from XML attributes; without attributes the size and
            // both colours stay 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTabView);
            textSize = a.getDimensionPixelSize(R.styleable.CustomTabView_tabTextSize, 0);
            backgroundDrawable = a.getDrawable(R.styleable.CustomTabView_tabViewBackground);
            normalTextColor = a.getColor(R.styleable.CustomTabView_tabTextColor, getResources().getColor(R.color.colorBlack));
            selectedTextColor = a.getColor(R.styleable.CustomTabView_tabSelectedTextColor, getResources().getColor(R.color.colorBlack));
            a.recycle();
        }

        setHorizontalScrollBarEnabled(false);
        currentPosition = 0;
        tabViews = new ArrayList<>();

        // The strip is forced left to right so scroll offsets always count from the left edge;
        // right-to-left layouts are handled by reversing the tab order in buildTabs.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    private void measureTabs() {
        // Runs from onLayout, so these are laid-out sizes: a 900 px wide strip with four tabs
        // gives 300 px slots.
        tabWidth = getWidth();
        tabHeight = getHeight();
        // Three tabs share the visible width when there is more than one tab
        fullTabWidth = tabCount > 1 ? tabWidth / 3 : tabWidth;
        fullTabHeight = tabHeight;
    }

    /**
     * Set scroll position for tab TextView
     */
    private void setScrollPosition(int position) {
        // Both branches scroll to the same offset and set selectedIndex to the position, clamped
        // to 0 to tabCount - 1.
        if (currentPosition > position) {
            // Position 2 with 300 px slots scrolls to 600, showing container children 2 to 4, that
            // is tabs 1 to 3, with tab 2 in the middle slot. The leading padding view is what lets
            // tab 0 sit in the middle at offset 0.
            smoothScrollTo(fullTabWidth * position, 0);
            selectedIndex = position < 0 ? 0 : position;
        } else {
            smoothScrollTo(fullTabWidth * position, 0);
            selectedIndex = position > tabCount - 1 ? tabCount - 1 : position;
        }
        // The edge state uses the unclamped position. currentPosition is stored last, for the next
        // call and for the previous/next methods.
        updateArrows(position);
        currentPosition = position;
    }

    /**
     * Set OnLayoutChangeListener
     */
    @Override
    public void addOnLayoutChangeListener(OnLayoutChangeListener listener) {
        super.addOnLayoutChangeListener(listener);
    }

    /**
     * Select previous Tab
     */
    public void selectPreviousTab() {
        // Changing the pager item fires the page listener from setWithViewPager, which scrolls and
        // recolours the strip; here only selectedIndex and the edge state move. setWithViewPager
        // must have been called first.
        viewPager.setCurrentItem(currentPosition - 1);
        updateArrows(--selectedIndex);
    }

    public int getCountTab() {
        return tabCount;
    }

    /**
     * Clear tab views, viewpager, context
     */
    public void clearTabs() {
        // buildTabs and the navigation methods need these references, so this belongs to
        // discarding the view.
        tabViews.clear();
        tabContainer = null;
        viewPager = null;
        mContext = null;
    }

    /**
     * Create tab view
     */
    public void buildTabs(final int position) {
        tabViews.clear();
        if (tabContainer == null) {
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            tabContainer = new LinearLayout(mContext);
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            tabContainer.setLayoutParams(containerParams);
        }
        // Every slot, padding views included, shares these params sized by the last measureTabs,
        // so buildTabs has to follow a layout that measured the strip.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(fullTabWidth, fullTabHeight);
        lp.gravity = Gravity.CENTER;
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }
        // Add padding view as first item
        TextView firstPadding = new TextView(mContext);
        firstPadding.setLayoutParams(lp);
        tabContainer.addView(firstPadding);
        // Padding views also go into tabViews, so the tab in slot k sits at tabViews index k + 1.
        tabViews.add(firstPadding);
        // In a right-to-left configuration tabs are added from the last index down, so the highest
        // index is leftmost and starts with the selected colour. Each view's id is its loop index,
        // and onClick mirrors it back.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            for (int i = tabCount - 1; i >= 0 ; i--) {
                final TextView tabView = new TextView(mContext);
                tabView.setId(i);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tabView.setClickable(true);
                tabView.setFocusable(true);
                tabView.setOnClickListener(this);
                tabView.setTextColor((i == tabCount - 1) ? selectedTextColor : normalTextColor);
                tabView.setGravity(Gravity.CENTER);
                // A tab with no matching text entry stays empty.
                if (tabTexts != null && tabTexts.length > i) {
                    tabView.setText(tabTexts[i]);
                }
                tabView.setLayoutParams(lp);
                tabContainer.addView(tabView);
                tabViews.add(tabView);
            }
        } else {
            for (int i = 0; i < tabCount; i++) {
                final TextView tabView = new TextView(mContext);
                tabView.setId(i);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tabView.setClickable(true);
                tabView.setFocusable(true);
                tabView.setOnClickListener(this);
                tabView.setTextColor((i == 0) ? selectedTextColor : normalTextColor);
                tabView.setGravity(Gravity.CENTER);
                if (tabTexts != null && tabTexts.length > i) {
                    tabView.setText(tabTexts[i]);
                }
                tabView.setLayoutParams(lp);
                tabContainer.addView(tabView);
                tabViews.add(tabView);
            }
        }

        // Add padding view as last item
        TextView lastPadding = new TextView(mContext);
        lastPadding.setLayoutParams(lp);
        tabContainer.addView(lastPadding);
        tabViews.add(lastPadding);
        removeAllViews();
        addView(tabContainer);

        // Posted so the scroll runs after the new children have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                setScrollPosition(position);
            }
        });
    }

    /**
     * Select next tab
     */
    public void selectNextTab() {
        viewPager.setCurrentItem(currentPosition + 1);
        updateArrows(++selectedIndex);
    }

    @Override
    public void onClick(View view) {
        int index;
        // In left to right the id is the page index. Otherwise it is mirrored: with four tabs, id
        // 3 maps to page 0.
        if (getResources().getConfiguration().getLayoutDirection() ==  View.LAYOUT_DIRECTION_LTR) {
            index = view.getId();
        } else {
            index = tabCount - view.getId() - 1;
        }
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Slots are measured on the first layout after labels are set, while both sizes are still
        // 0, or when needsMeasure is set. With no tabs nothing is measured.
        if (tabCount != 0 && (tabWidth == 0 && tabHeight == 0 || needsMeasure)) {
            measureTabs();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        this.scrollX = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The snap is posted so it reads scrollX after this event has been handled. The event
        // still reaches the scroll view, so dragging the strip keeps working.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Rounds to the nearest slot: with 300 px slots, scrollX 470 gives 1 with
                    // remainder 170, which is at least 150, so tab 2 and offset 600.
                    int tab = scrollX / fullTabWidth;
                    if (scrollX % fullTabWidth >= fullTabWidth / 2) {
                        tab++;
                    }
                    smoothScrollTo(tab * fullTabWidth, 0);
                    viewPager.setCurrentItem(tab);
                    selectedIndex = tab;
                    updateArrows(tab);
                }
            });

        }
        return super.onTouchEvent(ev);
    }

    public void setCurrentTab(final int position) {
        post(new Runnable() {
            @Override
            public void run() {
                setScrollPosition(position);
            }
        });

        for (int i = 0; i < tabViews.size(); i++) {
            // The selected colour goes to index position + 1 because index 0 holds the leading
            // padding view. Colours change at once, while the scroll is posted.
            tabViews.get(i).setTextColor((i == position + 1) ? selectedTextColor : normalTextColor);
        }
    }

    /**
     * SetOnCustomBarScrollListener
     */
    public void setOnCustomBarScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setTextTab(String[] textTab) {
        this.tabTexts = textTab;
        // tabCount is set only here, so this must run before layout for measureTabs to run, and
        // before buildTabs.
        tabCount = textTab.length;
    }

    /**
     * Connect tab view with viewpager
     */
    public void setWithViewPager(ViewPager viewPager) {

        this.viewPager = viewPager;
        // Each page selection, whether from a swipe or from setCurrentItem in this class, calls
        // setCurrentTab. Scroll progress and state changes are not used.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
}
