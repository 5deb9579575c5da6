package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;
import app.api.model.SavedLocation;

import java.util.List;

/**
 * The adapter used to show the list of places a user recently searched.
 */
public class LocationHistoryAdapter extends RecyclerView.Adapter<LocationHistoryAdapter.LocationHistoryViewHolder> {
    /**
     * rowView is the inflated root, the same view as itemView.
     */
    public class LocationHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        View rowView;
        LocationHistoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            iconView = view.findViewById(R.id.ivImage);
            rowView = view;

        }
    }

    /**
     * Constructs a new {@link LocationHistoryAdapter}.
     *  @param items the list of items the adapter is initially register with
     * @param listener the callback invoked when an item is clicked
     */
    public LocationHistoryAdapter(List<SavedLocation> items, ValueCallback listener) {
        // The list is kept by reference; the caller must notify the adapter after changing it.
        this.items = items;
        this.listener = listener;
    }

    private List<SavedLocation> items;
    private final ValueCallback listener;

    /**
     * Inflates a row of the history list.
     *
     * @return the RecyclerView.ViewHolder object
     */
    @Override
    public LocationHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_location_history_search, parent, false);
        return new LocationHistoryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(LocationHistoryViewHolder holder, int position) {
        SavedLocation item = items.get(position);
       // A resource id of 0 is never a valid Android resource, so it means no icon was set. In
       // that case the generic new-location icon is used.
       int  drawableRes = item.getDrawableImageResosurce();
       if(drawableRes == 0) {
           drawableRes = R.drawable.ic_new_location;
       }
        // The drawable is loaded from the row's own context.
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(holder.itemView.getContext(),drawableRes));
        // The name is set as given, with no HTML parsing.
        holder.titleView.setText(item.getName());
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole SavedLocation is passed to the callback.
                listener.onValue(item);
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
