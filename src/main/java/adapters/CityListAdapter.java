/*
 * Shows selectable cities by name, marks the selected ones with an icon, and narrows the list by a
 * text query. Rows read visibleCities, and each filter result replaces it. The first filter run
 * keeps the starting list in allCities, so later queries and selection still reach every city.
 * Selection is stored on the SelectableItem objects themselves, so a city chosen in a filtered
 * view stays marked when the full list returns. A row tap reports the city to the listener and
 * then moves the selection to it.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;
import app.api.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.CityViewHolder> implements Filterable {
    private final ValueCallback selectListener;
    /**
     * The list the rows are bound from; each filter result replaces it.
     */
    private List<SelectableItem> visibleCities;
    /**
     * Null until the first filter run, then the starting list; it is not reassigned after that.
     */
    private List<SelectableItem> allCities;

    public CityListAdapter(List<SelectableItem> visibleCities, ValueCallback selectListener) {
        this.visibleCities = visibleCities;
        this.selectListener = selectListener;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.list_item_cities, parent, false);

        CityViewHolder holder = new CityViewHolder(itemView);

        return holder;
    }

    @Override
    public int getItemCount() {
        return visibleCities.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        SelectableItem item = visibleCities.get(position);
        holder.nameView.setText(item.getName());
        // GONE drops the icon's space, so unselected rows are laid out without the icon slot.
        holder.cityIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(v -> {
            // The listener hears the city before the selection flags change and the list redraws.
            selectListener.onValue(item);
            selectCity(item);
        });
    }

    /**
     * Clears every city, the ones hidden by an active filter too, then selects those whose id
     * matches the given city's id, ignoring case, and redraws.
     */
    public void selectCity(SelectableItem city) {
        // Before any filter run allCities is null, so the starting visible list is walked instead.
        for (SelectableItem item : allCities != null ? allCities : visibleCities) {
            item.setSelected(false);
            if (item.getId().equalsIgnoreCase(city.getId())) {
                item.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView cityIcon;

        CityViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.tvName);
            cityIcon = v.findViewById(R.id.ivCity);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<SelectableItem> filtered = new ArrayList<>();
                // Set only once, so it keeps the unfiltered list even after visibleCities has been
                // replaced by a narrower result.
                if (allCities == null)
                    allCities = visibleCities;//saves the original data
                if (constraint != null) {
                    if (allCities != null & allCities.size() > 0) {
                        // keep the cities whose name contains the query
                        for (SelectableItem item : allCities) {
                            // Both sides are lowercased and trimmed, so a query of " Par " becomes
                            // "par" and matches "Paris"; an empty query matches every name.
                            if (item.getName().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) {
                                filtered.add(item);

                            }
                        }
                    }
                    results.values = filtered;
                } else {
                    // No query: the full list is shown again.
                    results.values = allCities;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering, so the list swap and the redraw
                // happen together.
                visibleCities = (ArrayList<SelectableItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
