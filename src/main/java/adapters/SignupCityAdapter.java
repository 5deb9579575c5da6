/*
 * Lists cities for a signup step, with a mark beside the selected ones and a text filter over the
 * names. The constructor preselects cities whose id equals a given string, ignoring case. After
 * that, a row tap reports the city to the callback and moves the selection to it. The first filter
 * run saves the starting list in allCities. Selection flags are stored on the SelectableItem
 * objects, so they carry over between filtered and full views.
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

public class SignupCityAdapter extends RecyclerView.Adapter<SignupCityAdapter.SignupCityViewHolder> implements Filterable {
    private final ValueCallback selectListener;
    private List<SelectableItem> visibleCities;
    private List<SelectableItem> allCities;

    public SignupCityAdapter(List<SelectableItem> visibleCities, String selectedCityName, ValueCallback selectListener) {
        this.visibleCities = visibleCities;
        this.selectListener = selectListener;
        // Runs after visibleCities is assigned, because selectByName walks that list; no redraw is
        // needed, since no rows are bound yet.
        selectByName(selectedCityName);
    }

    @Override
    public SignupCityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.list_item_signup_city, parent, false);

        SignupCityViewHolder holder = new SignupCityViewHolder(itemView);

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
    public void onBindViewHolder(SignupCityViewHolder holder, int position) {
        SelectableItem item = visibleCities.get(position);
        holder.nameView.setText(item.getName());
        // INVISIBLE keeps the icon's space, so names line up whether or not a row is selected.
        holder.cityIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(v -> {
            // The callback runs before the flags change and the list redraws.
            selectListener.onValue(item);
            selectCity(item);
        });
    }

    /**
     * Clears every city, the ones hidden by an active filter too, and selects those whose id
     * matches, ignoring case, then redraws.
     */
    public void selectCity(SelectableItem city) {
        // allCities is null until a filter has run, so the starting visible list is used then.
        for (SelectableItem item : allCities != null ? allCities : visibleCities) {
            item.setSelected(false);
            if (item.getId().equalsIgnoreCase(city.getId())) {
                item.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Marks matching cities as selected and leaves every other flag untouched, walking
     * visibleCities. A null name matches no id, because equalsIgnoreCase returns false for null.
     */
    public void selectByName(String cityName) {
        for (SelectableItem item : visibleCities) {
            if (item.getId().equalsIgnoreCase(cityName)) {
                item.setSelected(true);
            }
        }
    }

    public class SignupCityViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView cityIcon;

        SignupCityViewHolder(View v) {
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
                // Stored once, so each later run filters the full list rather than the last
                // result.
                if (allCities == null)
                    allCities = visibleCities;//saves the original data
                if (constraint != null) {
                    if (allCities != null & allCities.size() > 0) {
                        // keep the cities whose name contains the query
                        for (SelectableItem item : allCities) {
                            // Trimmed, case-insensitive substring test; " mad " matches "Madrid",
                            // and an empty query copies every city into the new list.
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
                // Replaces only the shown list; allCities and the selection flags are left as they
                // are.
                visibleCities = (ArrayList<SelectableItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
