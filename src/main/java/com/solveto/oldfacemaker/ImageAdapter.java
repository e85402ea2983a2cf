/*
 * Pages through a list of Model items in a ViewPager. Each page is a new ImageView that Glide
 * fills from the item's Uri and that can be zoomed and panned by touch.
 */
package com.solveto.oldfacemaker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {

    private Context mContext;
    ArrayList<Model>models;
    /**
     * Static. It is set each time a page is built, so it follows the order pages are created in,
     * not which page is on screen.
     */
    public static Uri pos;

    public ImageAdapter(Context context, ArrayList<Model> m) {
        mContext = context;
        models = m;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);

        imageView.setOnTouchListener(new ImageMatrixTouchHandler(mContext));
        Glide.with(mContext).load(models.get(position).getUri()).into(imageView);
        container.addView(imageView, 0);

        pos = models.get(position).getUri();
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by its own ImageView, so a view matches only the object
        // instantiateItem returned for it.
        return view == object;
    }
}
