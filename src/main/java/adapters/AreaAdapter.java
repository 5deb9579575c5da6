package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * Searchable list of areas. Filtering swaps the shown list, and the first full list is kept for
 * later searches.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaHolder> implements Filterable{

    int selectedPosition = 0;
    private final AreaSelectListener listener;
    private List<Area> items;
    private List<Area> originalItems;

    /**
     * selectedPosition indexes the full list, so a search keeps the check mark on the same area
     * (or on none while that area is filtered out).
     */
    public AreaAdapter(int selectedPosition, List<Area> items, AreaSelectListener listener){
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AreaHolder holder, int position) {
        // Bound with the area's index in the full list, which selectedPosition and the listener use.
        holder.bindArea((originalItems != null ? originalItems : items).indexOf(items.get(position)), items.get(position), listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public AreaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.item_area,parent,false);
        return new AreaHolder(listItem);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence pConstraint) {

                FilterResults filterResults = new FilterResults();
                List<Area> tempList=new ArrayList<Area>();

                // The first filter run saves the unfiltered list. Every later run searches that
                // list, so widening a query brings areas back.
                if(originalItems == null){
                    originalItems = items;
                }

                //constraint is the result from text you want to filter against.
                //originalItems is your data set you will filter from
                if(pConstraint != null) {
                    if (  originalItems!=null & originalItems.size()>0 ) {
                        for (final Area item : originalItems) {

                            // A case-insensitive substring test on the trimmed name: "gate"
                            // matches " North Gate". An empty query matches every area.
                            if ( item.getName().toLowerCase().trim().contains(pConstraint.toString().toLowerCase()) )
                                tempList.add(item);
                        }
                    }

                    filterResults.values = tempList;
                } else {
                    // No query (a null constraint) shows every area again.
                    filterResults.values = originalItems;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence pConstraint, FilterResults pResults) {
                // The result replaces items, so counts and positions now refer to the filtered
                // list.
                items = (ArrayList<Area>) pResults.values;
                notifyDataSetChanged();
            }
        };


        return  filter;
    }

    public class AreaHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView check;

        AreaHolder(View pItemView) {
            super(pItemView);

            title = pItemView.findViewById(R.id.tvTitle);
            check = pItemView.findViewById(R.id.ivCheck);
        }


        public void bindArea (final int position, final Area area, final AreaSelectListener listener) {

            title.setText(area.getName());

            if(selectedPosition == position){
                check.setSelected(true);
            }
            else{
                check.setSelected(false);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index in the full list, not in the shown, possibly
                    // filtered, one.
                    listener.onAreaSelected(position, area);
                }
            });
        }
    }

    public interface AreaSelectListener{
        void onAreaSelected(int position, Area area);
    }
}
