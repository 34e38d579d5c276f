/*
 * Full-screen image preview. start packs the image list and the starting index into the Intent,
 * and onCreate reads them back. onCreate then gives the ViewPager a PreviewPagerAdapter that
 * builds one Glide-loaded ImageView per page, and keeps the indicator current through
 * onPageSelected. The list read in onCreate is the state that the adapter and updateIndicator
 * share, so it is set before setAdapter.
 */
package com.aldelin.linkage.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.aldelin.linkage.R;
import com.aldelin.ninegrid.NineGridImageInfo;

import java.util.ArrayList;

/**
 * Full-screen pager over the images passed in IMAGE_INFO, opened at CURRENT_ITEM. Each page shows
 * the full image (the thumbnail when there is none); tapping a page closes the preview.
 */
public class ImagePreviewActivity extends Activity {

    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    /**
     * Read once in onCreate; the adapter's page count and the indicator both depend on its size.
     */
    private ArrayList<NineGridImageInfo> imageInfo;
    private TextView indicator;

    /**
     * The list goes through the Serializable overload of putExtra, so its elements must be
     * serializable for onCreate's getSerializableExtra to return it.
     */
    public static void start(Context context, ArrayList<NineGridImageInfo> imageInfo, int index) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(IMAGE_INFO, imageInfo);
        intent.putExtra(CURRENT_ITEM, index);
        context.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls must stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);

        imageInfo = (ArrayList<NineGridImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        // When the extra is missing, the preview opens at the first image.
        int index = getIntent().getIntExtra(CURRENT_ITEM, 0);

        indicator = (TextView) findViewById(R.id.tv_pager_indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PreviewPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        // For index 0 the page does not change, so onPageSelected may not fire; the indicator is
        // therefore set directly for the opening page.
        viewPager.setCurrentItem(index);
        updateIndicator(index);
    }

    /**
     * Shows "current/total"; a single image needs no indicator.
     */
    private void updateIndicator(int position) {
        // position + 1 makes the count 1-based: the first of three images passes 1 and 3 to the
        // format string.
        if (imageInfo.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setText(getString(R.string.image_preview_indicator, position + 1, imageInfo.size()));
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageInfo.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing
            // identities is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for each page; ViewPager keeps only the pages near the current
            // one, and destroyItem removes the rest.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The same loading drawable is shown while the image loads and when the load fails.
            Glide.with(ImagePreviewActivity.this)
                    .load(imageInfo.get(position).getPreviewUrl())
                    .placeholder(R.drawable.custom_default_image_loading)
                    .error(R.drawable.custom_default_image_loading)
                    .fitCenter()
                    .dontAnimate()
                    .into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Clearing cancels any pending Glide load for the view before it leaves the container,
            // so a late result does not land on a discarded page.
            Glide.clear(view);
            container.removeView(view);
        }
    }
}
