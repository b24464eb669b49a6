/*
 * Shows a swipeable set of three help images with a page indicator and a back button that closes
 * the screen. onCreate binds the views, then hands the drawable ids to an inner PagerAdapter that
 * builds one ImageView per image up front and reuses them as pages. The indicator is sized to the
 * same count and follows the pager.
 */
package com.valdelix.macrochip.w.fpv.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.w.fpv.R;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    /**
     * Package-private so the binding class can assign it; null until ButterKnife.bind runs.
     */
    ViewPager viewPager;

    IndicatorView indicatorView;

    private MyAdapter mAdapter;

    ImageView btnBack;

    /**
     * The order here is the page order, and the array's length sets both the page count and the
     * indicator size.
     */
    private int[] imageArray = {
            R.drawable.ic_help_1,
            R.drawable.ic_help_2,
            R.drawable.ic_help_3
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Binding must run before the adapter setup, since viewPager and indicatorView are null
        // until then.
        ButterKnife.bind(this);
        mAdapter = new MyAdapter(imageArray);
        viewPager.setAdapter(mAdapter);
        indicatorView.setSize(imageArray.length);
        indicatorView.bindViewPager(viewPager);
    }

    /**
     * Invoked by the binding's back-button listener.
     */
    public void onClick() {
        finish();
    }


    private class MyAdapter extends PagerAdapter {
        private List<View> mListViews = new ArrayList<>();

        /**
         * All pages are created once, here. Each ImageView shows its drawable as a background, so
         * the image stretches to the view's bounds.
         */
        public MyAdapter(int[] ids) {
            for (int id : ids) {
                ImageView iv = new ImageView(getContext());
                iv.setBackgroundResource(id);
                mListViews.add(iv);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached view is added and returned as its own page key, which isViewFromObject
            // matches by identity. destroyItem only detaches it, so the same view is added again
            // when the page comes back.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
