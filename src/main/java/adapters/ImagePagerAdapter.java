/*
 * Feeds a ViewPager with illustrated pages, pairing each issue category with a bundled drawable by
 * position. instantiateItem inflates a page, fills the image, name and description, adds the page
 * to the container and returns the page view itself as its key. isViewFromObject and destroyItem
 * rely on that key being the view.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.api.model.IssueCategory;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * A fixed order of three drawables: page n shows drawable n, whatever the category at n.
     */
    private int[] imageResIds = {R.drawable.ill_cancel, R.drawable.ill_track, R.drawable.ill_update};
    ArrayList<IssueCategory> items;
    LayoutInflater inflater;

    public ImagePagerAdapter(Context context, ArrayList<IssueCategory> itemsList) {
        this.items = itemsList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One page for each item that has an image, so a shorter list gives fewer pages.
        return Math.min(imageResIds.length, items.size());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view as its own key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_image, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        // The position stays below the lengths of both the drawable array and the items list,
        // because getCount takes the smaller of the two.
        imageView.setImageResource(imageResIds[position]);

        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        // The empty-string prefix passes a String to setText, whatever type the getter returns.
        tvTitle.setText("" + items.get(position).getName());
        TextView tvDescription = itemView.findViewById(R.id.tvDescription);
        tvDescription.setText("" + items.get(position).getDescription());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem added under this key.
        container.removeView((View) object);
    }
}
