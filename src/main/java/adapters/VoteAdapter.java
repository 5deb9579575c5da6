package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.TripRoute;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows trip routes with a like icon and a text filter. Filtering changes which list items points
 * to, and the first filter run keeps the unfiltered list in allItems.
 */
public class VoteAdapter extends RecyclerView.Adapter<VoteAdapter.VoteViewHolder> implements Filterable {

    private final ItemClickListener itemClickListener;
    private final VoteClickListener voteClickListener;
    private List<TripRoute> items;
    private List<TripRoute> allItems;

    public VoteAdapter(Context context, List<TripRoute> items, ItemClickListener itemClickListener, VoteClickListener voteClickListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.voteClickListener = voteClickListener;
    }

    // listener for clicks on a whole item
    public interface ItemClickListener {
        void onItemClick(TripRoute item);
    }

    // listener for clicks on the like icon
    public interface VoteClickListener {
        void onVoteClick(TripRoute item);
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class VoteViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, countView;
        ImageView likeIcon;

        // constructor
        VoteViewHolder(View itemView) {
            // store the item view as a public field for later access
            super(itemView);

            // find the views by ID
            countView = itemView.findViewById(R.id.tvCount);
            titleView = itemView.findViewById(R.id.tvTitle);
            likeIcon = itemView.findViewById(R.id.ivLike);
        }

        /**
         * The title is set only when the from area is present. The HTML entity draws an arrow
         * between the from and to names.
         */
        public void bind(TripRoute item, ItemClickListener itemListener, VoteClickListener voteListener) {
            // use the item's properties to set member field values
            if (item.getFromArea() != null)
                titleView.setText(Html.fromHtml(item.getFromArea().getName() + " " + "&#8594;" + " " + item.getToArea().getName()));
            countView.setText("" + item.getTotalCount());

            // set a click listener
            if (item.getLike() == 1)
                likeIcon.setSelected(true);
            else {
                likeIcon.setSelected(false);
                likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The local state changes before the callback, so the listener receives
                        // the item already liked with its count raised by one, e.g. 4 becomes 5.
                        item.setLike(1);
                        item.setTotalCount(item.getTotalCount() + 1);
                        // Redraws the whole list so the icon and count show the new state straight
                        // away.
                        notifyDataSetChanged();
                        voteListener.onVoteClick(item);
                    }
                });
            }

            // set a click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(item);
                }
            });
        }

    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the current list, which is the filtered one once a filter has been published.
        return items.size();
    }

    // bind data to the ViewHolder for the given position
    @Override
    public void onBindViewHolder(VoteViewHolder holder, int position) {
        holder.bind(items.get(position), itemClickListener, voteClickListener);
    }

    // all items share one view type
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_vote, parent, false);

        VoteViewHolder holder = new VoteViewHolder(itemView);
        // Recycling is turned off for these holders, so a holder is not put in the recycled pool
        // and rebound to another route along with the like listener set in bind.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<TripRoute> filtered = new ArrayList<>();
                // The first run captures the full list, so later queries search every route rather
                // than the previous result.
                if (allItems == null)
                    allItems = items;//saves the original data
                if (constraint != null) {
                    if (allItems != null & allItems.size() > 0) {
                        // match the query against both area names
                        for (TripRoute item : allItems) {
                            // Case-insensitive substring match on either area name, with both
                            // sides trimmed. For example, " NORTH " matches "Northgate". A route
                            // without a from area, which bind allows, is matched on its to area.
                            if (item.getFromArea() != null && item.getFromArea().getName().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())
                                    || item.getToArea().getName().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim()))

                            {
                                filtered.add(item);

                            }
                        }
                    }
                    results.values = filtered;
                } else {
                    // No query (a null constraint) shows every route again.
                    results.values = allItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced; the full list stays in allItems.
                items = (ArrayList<TripRoute>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
