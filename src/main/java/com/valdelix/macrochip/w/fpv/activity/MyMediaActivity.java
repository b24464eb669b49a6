package com.valdelix.macrochip.w.fpv.activity;

import android.os.Bundle;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.macrochip.w.fpv.R;
import com.valdelix.macrochip.w.fpv.fragment.MediaFragment;
import com.valdelix.macrochip.w.fpv.utils.LanguageUtils;

public class MyMediaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LanguageUtils.setLocale(this);
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_media);

        // commitAllowingStateLoss does not throw if state was already saved, but the added
        // fragment may then be lost on restore. A restored activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, MediaFragment.getInstance(1))
                    .commitAllowingStateLoss();
        }
    }
}
