/*
 * Supplies one page per Pro screenshot to a ViewPager. Each page is a new ImageView that loads the
 * screenshot's full-size URL. That same view is returned as the page's key, which is why
 * isViewFromObject compares by identity and destroyItem removes it.
 */
package com.teldavia.android.ui.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldavia.android.model.pro.ProConfigScreenshot;

import java.util.ArrayList;

/**
 * Pages of full-size Pro screenshots.
 */
public class ImageSlideAdapter extends PagerAdapter {

    private Activity mActivity;
    private ArrayList<ProConfigScreenshot> mScreenshots;
    /**
     * Images are cached in memory and on disk, so going back to a page does not download its
     * screenshot again.
     */
    private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public ImageSlideAdapter(Activity activity, ArrayList<ProConfigScreenshot> screenshots) {
        mActivity = activity;
        mScreenshots = screenshots;
    }

    @Override
    public int getCount() {
        // The page count follows the list given to the constructor; the list is stored, not
        // copied.
        return mScreenshots.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image loads asynchronously, so the page appears first and the screenshot fills in
        // later.
        ImageLoader.getInstance().displayImage(mScreenshots.get(position).getFullUrl(), imageView, mOptions);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The returned view is the key the pager passes back to destroyItem and isViewFromObject.
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
