/*
 * Hosts a two-page pager of photo and video album fragments and drives their shared edit mode. The
 * edit button toggles isEdit and broadcasts it through EditListenerUtils with the current page
 * type. mEditListener reacts by showing or hiding MediaEditDialog, locking paging and disabling
 * the other tab. The dialog's delete, select-all and share actions are routed to the fragment of
 * the current page. The listener is registered in onViewCreated and removed in onDestroyView.
 */
package com.valdelix.macrochip.w.fpv.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.photoalbum.entity.Setting;
import com.photoalbum.fragment.PhotoFragment;
import com.photoalbum.fragment.VideoGridFragment;
import com.photoalbum.listener.EditListener;
import com.photoalbum.utils.EditListenerUtils;
import com.photoalbum.view.CustomViewPager;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.app.MyApplication;
import com.valdelix.macrochip.w.fpv.utils.LanguageUtils;
import com.valdelix.macrochip.w.fpv.view.dialog.MediaEditDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class MediaFragment extends Fragment {
    /**
     * Tab titles, indexed like mFragments: 0 is photo, 1 is video.
     */
    private String[] mTitle = new String[2];
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    @BindView(R.id.view_pager)
    CustomViewPager viewPager;
    @BindView(R.id.btn_edit)
    CustomButton btnEdit;
    @BindView(R.id.btn_back)
    CustomButton btnBack;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    /**
     * The TabLayout's first child, which holds one view per tab. It is set in onViewCreated and
     * used to disable a tab while editing.
     */
    private LinearLayout tabStrip;

    private MediaEditDialog mMediaEditDialog;
    Unbinder unbinder;

    /**
     * Flipped by each edit tap and reset to false when the dialog is dismissed.
     */
    private boolean isEdit = false;
    /**
     * Toggled by the dialog's "all" action. Cleared when editing ends or the dialog is dismissed.
     */
    private boolean isSelectedAll = false;
    private PhotoFragment photoFragment;
    private VideoGridFragment videoFragment;

    /**
     * Only finish == 1 makes the back button visible. Any other value leaves it as the layout
     * defines.
     */
    public static MediaFragment getInstance(int finish) {
        MediaFragment fragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("finish", finish);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LanguageUtils.setLocale(getActivity());
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        // Unbound in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().getInt("finish", 0) == 1) {
            btnBack.setVisibility(View.VISIBLE);
        }

        // The save path must exist before SAVE_PATH is passed to Setting below.
        MyApplication.getInstance().initMainSaveFilePath();


        Setting.getInstance()
                .locale(Locale.ENGLISH)
                .savePath(MyApplication.SAVE_PATH)
                .spanCountPhoto(4)
                .spanCountVideo(4)
                .dateColor(Color.BLACK)
                .emptyResidVideo(R.drawable.ic_media_empty)
                .emptyResidPhoto(R.drawable.ic_media_empty);

        // The add order fixes the page indices: 0 is photo and 1 is video. getCurrentItem() checks
        // and the setEdit type values rely on this order. A recreated view starts from an empty
        // list.
        mFragments.clear();
        mFragments.add(photoFragment = new PhotoFragment());
        mFragments.add(videoFragment = new VideoGridFragment());
        mTitle[0] = getString(R.string.photo);
        mTitle[1] = getString(R.string.video);

        // The adapter keeps the same list and title array, not copies.
        viewPager.setAdapter(new InnerPagerAdapter(getChildFragmentManager(),
                mFragments,
                mTitle));
        tabLayout.setupWithViewPager(viewPager);
        // The cast relies on the tab strip being a LinearLayout child at index 0.
        tabStrip = (LinearLayout) tabLayout.getChildAt(0);


        mMediaEditDialog = new MediaEditDialog(getContext());
        mMediaEditDialog.setOnMediaEditListener(onMediaEditListener);

        // Paired with removeListener in onDestroyView so a destroyed view receives no edit events.
        EditListenerUtils.addListener(mEditListener);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EditListenerUtils.removeListener(mEditListener);
        unbinder.unbind();
    }

    EditListener mEditListener = new EditListener() {
        @Override
        public void onEdit(int type, boolean status) {
            // True means edit mode began: the dialog opens. False closes it and clears the
            // select-all state.
            if (status) {
                mMediaEditDialog.show();
            } else {
                mMediaEditDialog.dismiss();
                isSelectedAll = false;
            }
            btnEdit.setImageResource(status ? R.drawable.ic_media_edit_press : R.drawable.ic_media_edit_normal);
            // Paging is locked while editing so the selection stays on one page.
            viewPager.setPagingEnabled(!status);

            // The tab of the other page is disabled. For example, type 0 (photo) disables tab 1,
            // and type 1 disables tab 0.
            tabStrip.getChildAt(type == 0 ? 1 : 0).setEnabled(!status);

        }
    };

    MediaEditDialog.OnMediaEditListener onMediaEditListener = new MediaEditDialog.OnMediaEditListener() {

        @Override
        public void onDelete() {
            // Page 0 is photo, any other page is video, matching the add order in onViewCreated.
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) photoFragment.onDelete();
            } else {
                if (videoFragment != null) videoFragment.onDelete();
            }
        }

        @Override
        public void onAll() {
            // Alternates on each tap: the first selects all, the second clears.
            isSelectedAll = !isSelectedAll;
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) photoFragment.onSelectAll(isSelectedAll);
            } else {
                if (videoFragment != null) videoFragment.onSelectAll(isSelectedAll);
            }
        }

        @Override
        public void onShare() {
            if (viewPager.getCurrentItem() == 0) {
                if (photoFragment != null) photoFragment.onShare();
            } else {
                if (videoFragment != null) videoFragment.onShare();
            }
        }

        @Override
        public void onDismiss() {
            // Resetting isEdit means the next edit tap starts editing again instead of ending it.
            isEdit = false;
            isSelectedAll = false;
        }
    };


    @OnClick({R.id.btn_edit, R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                // The type passed (0 or 1) follows the current page and is what mEditListener
                // later uses to pick the tab to disable.
                isEdit = !isEdit;
                if (viewPager.getCurrentItem() == 0) {
                    EditListenerUtils.setEdit(0, isEdit);
                } else {
                    EditListenerUtils.setEdit(1, isEdit);
                }
                break;
            case R.id.btn_back:
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).finish();
                break;
        }
    }

    /**
     * Fixed-page adapter that also keeps photoFragment and videoFragment pointing at the instances
     * the pager actually shows.
     */
    class InnerPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;
        private String[] titles;

        public InnerPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * A page that the child fragment manager kept or restored is the one shown, so the edit
         * actions are pointed at it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the child manager kept or restored rather than calling
            // getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                photoFragment = (PhotoFragment) fragment;
            } else {
                videoFragment = (VideoGridFragment) fragment;
            }
            return fragment;
        }

        /**
         * Skipping super skips FragmentPagerAdapter's detach, so pages stay attached when they
         * leave the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as removed and instantiate
            // it again.
            return POSITION_NONE;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
