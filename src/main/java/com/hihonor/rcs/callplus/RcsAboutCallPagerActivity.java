/*
 * Shows a three-page guide with a dot indicator and a caption that follows the current page.
 * onCreate pads the toolbar below the status bar, inflates three page layouts into pageViews,
 * hands them to MessagePagerAdapter on the view pager, registers the activity for page callbacks
 * and sets up the dots. Each page change goes to onPageSelected, which moves the highlighted dot
 * through selectDot and swaps the caption from guideTextResIds. The page list, both resource
 * arrays and the dots are aligned by index 0 to 2.
 */
package com.hihonor.rcs.callplus;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.rcsserviceapplication.R;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.common.CommonUtils;
import app.common.SafeInterfaceUtils;

/**
 * rcs about call activity
 *
 */
public class RcsAboutCallPagerActivity extends Activity
        implements HwViewPager.f_2 {

    /**
     * Its length, three, sets the number of indicator dots and the highest position selectDot
     * accepts, 2.
     */
    public static final int[] imageResIds = {
            R.drawable.about_call_01,
            R.drawable.about_call_02,
            R.drawable.about_call_03
    };

    /**
     * Caption per page, indexed by pager position.
     */
    public static final int[] guideTextResIds = {
            R.string.rcs_about_call_guide_one,
            R.string.rcs_about_call_guide_two,
            R.string.rcs_about_call_guide_three
    };

    public HwTextView guideText = null;

    /**
     * Built once in onCreate; the adapter holds the same list and adds or removes these views.
     */
    public List<View> pageViews;

    public com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager viewPager;

    /**
     * Filled by index from the children of R.id.linear; a slot stays null when its child is not an
     * HwImageView.
     */
    public HwImageView[] dots;

    /**
     * Index of the highlighted dot; selectDot uses it to ignore a repeat of the same page.
     */
    public int currentPage;

    public MessagePagerAdapter pagerAdapter;

    public static void finishSelf(Activity activity) {
        if (activity == null) {
            return;
        }
        SafeInterfaceUtils.finishSafely(activity);
    }

    /**
     * Takes the first three children of the layout as dots, disables all of them and enables only
     * dot 0, matching the pager's first page.
     */
    public final void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.linear);
        dots = new HwImageView[RcsAboutCallPagerActivity.imageResIds.length];

        for (int i = 0; i < RcsAboutCallPagerActivity.imageResIds.length; i++) {
            View view = ll.getChildAt(i);
            if (view instanceof HwImageView) {
                dots[i] = (HwImageView) view;
                dots[i].setEnabled(false);
                dots[i].setTag(i);
            }
        }

        currentPage = 0;
        if (dots.length != 0) {
            dots[currentPage].setEnabled(true);
        }
    }

    /**
     * Ignores positions outside 0..2 and the current page; otherwise paints the chosen dot blue
     * and every other grey, e.g. moving from 0 to 2 makes dots[2] blue and dots[0], dots[1] grey.
     */
    public final void selectDot(int position) {
        if (position < 0 || position > RcsAboutCallPagerActivity.imageResIds.length - 1
                || currentPage == position) {
            return;
        }
        if (getResources() == null) {
            return;
        }
        currentPage = position;
        for (int i = 0; i < dots.length; i++) {
            if (i == currentPage) {
                Drawable selDot = getResources().getDrawable(R.drawable.call_plus_about_bluedot);
                dots[currentPage].setImageDrawable(selDot);
            } else {
                Drawable greyDot = getResources().getDrawable(R.drawable.call_plus_about_greydot);
                dots[i].setImageDrawable(greyDot);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setNotchMode(getWindow());
        setContentView(R.layout.about_message_layout);
        guideText = (HwTextView) findViewById(R.id.text_about_message);
        HwToolbar toolbar = (HwToolbar) findViewById(R.id.about_message_hwtoolbar);
        // Top padding equals the status bar height so the toolbar content sits below it; other
        // paddings are kept.
        int statusBarHeight = CommonUtils.getStatusBarHeight(getResources());
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());
        // The toolbar must become the action bar before getActionBar, so the title and up arrow
        // land on it.
        setActionBar(toolbar);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.rcs_about_call);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarEx.setStartIcon(actionBar, toolbar, false, null, null);
            ActionBarEx.setEndIcon(actionBar, toolbar, false, null, null);
        }
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; the adapter attaches each view when the pager asks for its
        // page.
        View aboutMessage_one = inflater.inflate(
                R.layout.about_message_layout_pic_first,
                null);
        pageViews.add(aboutMessage_one);

        View aboutMessage_two = inflater.inflate(
                R.layout.about_message_layout_pic_second,
                null);
        pageViews.add(aboutMessage_two);

        View aboutMessage_three = inflater.inflate(
                R.layout.about_message_layout_pic_third,
                null);
        pageViews.add(aboutMessage_three);

        viewPager = (com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager) findViewById(R.id.about_message_pager);
        pagerAdapter = new MessagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected reacts; the scroll callbacks are empty.
        viewPager.setOnPageChangeListener(this);
        initDots();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        if (item.getItemId() == android.R.id.home) {
            RcsAboutCallPagerActivity.finishSelf(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Example: position 1 highlights dot 1 and shows rcs_about_call_guide_two.
        this.selectDot(position);

        if (this.guideText != null && position >= 0 && position < RcsAboutCallPagerActivity
                .guideTextResIds.length) {
            this.guideText.setText(RcsAboutCallPagerActivity.guideTextResIds[position]);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Serves prebuilt views by position and returns the view itself as the page object, which j
     * then matches by equality. It keeps the caller's list reference, not a copy.
     */
    public static class MessagePagerAdapter extends u0.a_2 {

        public List<View> views;

        public MessagePagerAdapter(List<View> views) {
            this.views = views;
        }

        // Removes the page view at the given position from the pager.
        @Override
        public void b(ViewGroup container, int position, @NonNull Object object) {
            if (views == null || container == null || position < 0 || position >= views.size()) {
                return;
            }
            // Containers of any other type are ignored, so nothing is removed from them.
            if (container instanceof com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager) {
                ((com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager) container).removeView(views.get(position));
            }
        }

        // Number of pages.
        @Override
        public int d() {
            return views != null ? views.size() : 0;
        }

        // Adds the page view at the given position to the pager and returns it.
        @Override
        public Object i(ViewGroup container, int position) {
            if (views == null || container == null || position < 0 || position >= views.size()) {
                // A fresh Object equals no view, so j never pairs it with a page.
                return new Object();
            }
            if (container instanceof com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager) {
                ((com.hihonor.uikit.phone.hwviewpager.widget.HwViewPager) container).addView(views.get(position), 0);
            }
            return views.get(position);
        }

        // Whether the page view belongs to the given object.
        @Override
        public boolean j(@NonNull View view, @NonNull Object object) {
            return Objects.equals(view, object);
        }

        @Override
        public void c(@NonNull ViewGroup container) {
        }

        @Override
        public void l(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void o(@NonNull ViewGroup container) {
        }
    }


}
