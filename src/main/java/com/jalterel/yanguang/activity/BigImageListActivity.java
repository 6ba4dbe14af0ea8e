/*
 * Shows the URLs of the "imageUrlList" intent extra as full-screen pages of a ViewPager, each page
 * a Fresco SimpleDraweeView built on demand by an inline PagerAdapter and fitted to the centre.
 * The pager opens on the "currentItem" extra, and every page sends its taps to the activity's
 * onClick, which finishes the screen.
 */
package com.jalterel.yanguang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalterel.yanguang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen images from the "imageUrlList" extra, swiped sideways, opened at "currentItem".
 * A tap on an image closes the screen.
 */
public class BigImageListActivity extends BaseActivity {

    private List<String> imageUrlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultColor = android.R.color.black;
        setContentView(R.layout.view_img, false);
    }

    @Override
    protected void initHeaderView(View headerView) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initView() {
        // A missing extra becomes an empty list, so getCount returns 0 and instantiateItem is
        // never asked for a position.
        imageUrlList = (List<String>) getIntent().getSerializableExtra("imageUrlList");
        if (imageUrlList == null) {
            imageUrlList = new ArrayList<>();
        }
        ViewPager vp_img = (ViewPager) findViewById(R.id.vp_img);
        vp_img.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so the key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView iv = new SimpleDraweeView(BigImageListActivity.this);
                iv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                iv.setImageURI(Uri.parse(imageUrlList.get(position)));
                // The activity is the click listener, so a tap on any page reaches onClick below.
                iv.setOnClickListener(BigImageListActivity.this);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, so a page that slides out of range
                // does not stay in the container.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to the adapter's range, so an index past the end opens the
        // last page and the default 0 opens the first.
        vp_img.setCurrentItem(getIntent().getIntExtra("currentItem", 0));
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void getData() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
