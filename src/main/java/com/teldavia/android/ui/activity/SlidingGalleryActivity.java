/*
 * Shows the config's screenshots in a full-screen pager, opening at the position passed in the
 * intent. The position is read before the pager is set up, and the pager is filled only when the
 * shared config holds a screenshot list.
 */
package com.teldavia.android.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.teldavia.android.R;
import com.teldavia.android.model.pro.ProConfigScreenshot;
import com.teldavia.android.ui.adapter.ImageSlideAdapter;
import com.teldavia.android.utils.managers.ConfigManager;

import java.util.ArrayList;

public class SlidingGalleryActivity extends AppCompatActivity {

    private final String TAG = SlidingGalleryActivity.class.getSimpleName();

    private ViewPager mViewPager;

    private int mSelectedPosition;

    private ImageSlideAdapter mImageSlideAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sliding_gallery_activity);

        findViews();
        initDataFromIntent();
        initViewPager();
    }

    private void findViews() {

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void initDataFromIntent() {

        // This must be read before initViewPager, which uses it to choose the first page.
        mSelectedPosition = getIntent().getExtras().getInt("arg_selected_pos");
    }

    private void initViewPager() {

        // If either the config content or its screenshot list is null, the pager gets no adapter
        // and stays empty.
        if (ConfigManager.getInstance().getProConfig().getProConfigContent() != null) {
            ArrayList<ProConfigScreenshot> screenshotsArrayList = ConfigManager.getInstance().getProConfig()
                    .getProConfigContent().getScreenshots();

            if (screenshotsArrayList != null) {
                mImageSlideAdapter = new ImageSlideAdapter(this, screenshotsArrayList);
                mViewPager.setAdapter(mImageSlideAdapter);

                // Selecting the page only after the adapter is set lets the pager open on that
                // page.
                mViewPager.setCurrentItem(mSelectedPosition);
            }
        }
    }
}
