/*
 * Supplies pages to a ViewPager from a list of splash entries. For each position it inflates a
 * page layout, loads that entry's image over the network with Picasso into the page and sets the
 * entry's caption. The inflated view is itself the key object handed back to the pager. That is
 * why isViewFromObject compares by identity and destroyItem removes that same view from the
 * container.
 */
package com.solnovik.birlawhiteclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomPageAdapter extends PagerAdapter {
    private List<SplashScreenImages> dataObjectList;
    private LayoutInflater layoutInflater;
    private Context context;

    public CustomPageAdapter(Context context, List<SplashScreenImages> dataObjectList) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataObjectList = dataObjectList;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list gives a pager with no pages.
        return dataObjectList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.pager_list_item, container, false);
        final ImageView imageView = itemView.findViewById(R.id.large_image);
        final TextView textView = itemView.findViewById(R.id.image_name);
        // The URL is the WEBSITEURL string plus "/SplashImages/" plus the entry's image name. For
        // example, an image name of a.jpg gives <WEBSITEURL>/SplashImages/a.jpg. Picasso fetches
        // it asynchronously and fills the view when it arrives.
        Picasso.get().load(context.getString(R.string.WEBSITEURL) + "/SplashImages/" + dataObjectList.get(position).getImageName()).into(imageView);
        textView.setText(dataObjectList.get(position).getDisplayText());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
