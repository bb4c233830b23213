/*
 * Supplies ViewPager pages, one per drawable resource id in imageIds, each an inflated
 * tutorial_item_cell showing that image. instantiateItem adds the page to the container and
 * returns it as the page key, which isViewFromObject and destroyItem cast back to LinearLayout.
 */
package Adaptors;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import uninstall.apps.uninstaller.R;

public class TutorialAdaptor extends PagerAdapter {
    ArrayList<Integer> imageIds;
    LayoutInflater inflater;
    Context context;

    public TutorialAdaptor(Context context, ArrayList<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the inflated root itself, so the layout's root must be a LinearLayout for
        // this cast to succeed.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.tutorial_item_cell, container,
                false);

        ImageView imageView = itemView.findViewById(R.id.image);

        imageView.setImageResource(imageIds.get(position));


        // PagerAdapter expects the page to be attached here, and destroyItem later removes this
        // same view.
        container.addView(itemView);
        return itemView;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
