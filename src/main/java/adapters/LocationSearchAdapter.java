/*
 * Lists place suggestions for a location search, one row per suggestion in the given list.
 * onCreateViewHolder inflates each row and caches its two text views. onBindViewHolder hands the
 * suggestion at that position and the adapter's listener to the holder's bind. bind fills the text
 * from HTML and wires the row tap to report that suggestion back through OnLocationClickListener.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.PlaceSuggestion;

import java.util.List;

/**
 * The adapter used to show the list of place suggestions for a location search.
 */
public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter.LocationViewHolder> {
    public class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descriptionView;
        LocationViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            descriptionView = view.findViewById(R.id.tvDescription);
        }

        /**
         * Binds the viewholder with the values corresponding to the position.
         *
         * @param place the current place registered to the holder
         * @param listener the listener for handling clicks on the place item
         */
        public void bind(PlaceSuggestion place, OnLocationClickListener listener) {
            try {
                // A null main text leaves the title as it was. Joining the parsed HTML to an empty
                // string keeps only its plain text, so tags are stripped and no styling is kept.
                if (place.getMainText() != null) {
                    titleView.setText("" + Html.fromHtml(place.getMainText()));
                }

                if (place.getDescription() != null) {
                    descriptionView.setText("" + Html.fromHtml(place.getDescription()));
                }
            } catch (Exception err) {
                // A failure while parsing is only printed; the click handler below is still set
                // because it comes after the try.
                err.printStackTrace();
            }
            // The handler is replaced on every bind, so a reused row always reports the suggestion
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLocationClick(place);
                }
            });
        }
    }

    public interface OnLocationClickListener {
        void onLocationClick(PlaceSuggestion suggestion);
    }

    /**
     * Instantiates a new LocationSearchAdapter.
     */
    public LocationSearchAdapter(List<PlaceSuggestion> places, OnLocationClickListener listener) {
        this.places = places;
        this.listener = listener;
    }

    private List<PlaceSuggestion> places;
    private final OnLocationClickListener listener;


    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_location_search, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public void onBindViewHolder(LocationSearchAdapter.LocationViewHolder holder, int position) {
        holder.bind(places.get(position), listener);


    }


    @Override
    public int getItemCount() {
        return places.size();
    }
}
