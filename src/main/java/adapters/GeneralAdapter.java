package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.IssueCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows IssueCategory names with a name filter. A click passes the tapped row view along with the
 * item.
 */
public class GeneralAdapter extends RecyclerView.Adapter<GeneralAdapter.GeneralViewHolder> implements Filterable {

    private final GeneralClickListener clickListener;
    private List<IssueCategory> visibleItems;
    private List<IssueCategory> allItems;

    public GeneralAdapter(Drawable defaultIcon, List<IssueCategory> visibleItems, GeneralClickListener clickListener) {
        this.visibleItems = visibleItems;
        this.clickListener = clickListener;
    }

    // listener for clicks on an item
    public interface GeneralClickListener {
        void onItemClick(IssueCategory item, View view);
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class GeneralViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        // constructor
        GeneralViewHolder(View itemView) {
            // store the item view as a public field for later access
            super(itemView);

            // find the views by ID
            titleView = itemView.findViewById(R.id.tvTitle);
        }

        public void bind(IssueCategory item, GeneralClickListener listener) {
            // use the item's properties to set member field values
            if (item.getName() != null)
                titleView.setText(Html.fromHtml(item.getName()) + "");
            else
                titleView.setText("");
            // set a click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view passed on is the whole row, which callers can use, for example, to
                    // anchor UI to it.
                    listener.onItemClick(item, view);
                }
            });
        }

    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the current list, which is the filtered one after a filter is published.
        return visibleItems.size();
    }

    // bind data to the ViewHolder for the given position
    @Override
    public void onBindViewHolder(GeneralViewHolder holder, int position) {
        holder.bind(visibleItems.get(position), clickListener);
    }


    // all items share one view type
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public GeneralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_general, parent, false);

        GeneralViewHolder holder = new GeneralViewHolder(itemView);

        return holder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<IssueCategory> filtered = new ArrayList<>();
                // The first run captures the full list, so each query searches all items.
                if (allItems == null)
                    allItems = visibleItems;//saves the original data
                if (constraint != null) {
                    if (allItems != null & allItems.size() > 0) {
                        // keep the items whose name contains the query
                        for (IssueCategory item : allItems) {
                            // Trimmed, case-insensitive substring match on the raw name, before
                            // any HTML decoding. A missing name counts as empty.
                            if ((item.getName() == null ? "" : item.getName()).toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) {
                                filtered.add(item);

                            }
                        }
                    }
                    results.values = filtered;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list; allItems keeps the full one.
                visibleItems = (ArrayList<IssueCategory>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
