/*
 * Shows routes stored as IssueCategory names, with stops separated by ">", in three columns: from,
 * via and to. bind splits each name and places the stops into those columns according to how many
 * there are. A text filter narrows the rows by substring match on the raw name. Its first run
 * keeps the starting list in allRoutes, and later results replace visibleRoutes, which every row
 * reads. Tapping a route passes its IssueCategory to the listener.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.IssueCategory;

import com.belsavio.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> implements Filterable {

    private final RouteClickListener routeClickListener;
    /**
     * Read by getItemCount and onBindViewHolder; each filter result replaces it.
     */
    private List<IssueCategory> visibleRoutes;
    /**
     * Null until the first filter run, then the unfiltered list.
     */
    private List<IssueCategory> allRoutes;

    public RouteAdapter(Drawable defaultIcon, List<IssueCategory> visibleItems, RouteClickListener routeClickListener) {
        this.visibleRoutes = visibleItems;
        this.routeClickListener = routeClickListener;
    }

    // listener for clicks on a route
    public interface RouteClickListener {
        void onRouteClick(IssueCategory item);
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class RouteViewHolder extends RecyclerView.ViewHolder {
        TextView fromView, viaView, toView;

        // constructor
        RouteViewHolder(View itemView) {
            // store the item view as a public field for later access
            super(itemView);

            // find the views by ID
            fromView = itemView.findViewById(R.id.tvFrom);
            viaView = itemView.findViewById(R.id.tvVia);
            toView = itemView.findViewById(R.id.tvTo);
        }

        public void bind(IssueCategory item, RouteClickListener listener) {
            AppUtils.logError("test", item.getName());
            // String.split drops trailing empty parts, so ">>" gives no parts, "" gives one empty
            // part, and ">A" gives an empty first stop.
            String[] route = item.getName().split(">");
            // split the stops into from, via and to parts
            int len = route.length;
            // With up to three stops, each column takes one stop and "--" fills any gap; from four
            // stops on, the first two stops share the from column.
            switch (len) {
                case 0:
                    fromView.setText("--");
                    viaView.setText("--");
                    toView.setText("--");
                    break;
                case 1:
                    fromView.setText(route[0]);
                    viaView.setText("--");
                    toView.setText("--");
                    break;
                // "A>B" shows from "A", via "--", to "B".
                case 2:
                    fromView.setText(route[0]);
                    viaView.setText("--");
                    toView.setText(route[1]);
                    break;
                case 3:
                    fromView.setText(route[0]);
                    viaView.setText(route[1]);
                    toView.setText(route[2]);
                    break;
                // "A>B>C>D" shows from "A - B", via "C", to "D".
                case 4:
                    fromView.setText(route[0] + " - " + route[1]);
                    viaView.setText(route[2]);
                    toView.setText(route[3]);
                    break;
                // "A>B>C>D>E" shows "A - B", "C" and "D - E", so all five stops appear.
                case 5:
                    fromView.setText(route[0] + " - " + route[1]);
                    viaView.setText(route[2]);
                    toView.setText(route[3] + " - " + route[4]);
                    break;
                // With six or more stops, the from and to columns take two stops each and the via
                // column shows one stop from the middle.
                default:
                    fromView.setText(route[0] + " - " + route[1]);
                    // For seven stops, 7 / 2 - 1 = 2, so "A>B>C>D>E>F>G" shows "A - B", "C", "F -
                    // G"; D and E are not shown. For six stops, "A>B>C>D>E>F" shows "A - B", "C",
                    // "E - F".
                    int viaIndex = len / 2 - 1;
                    viaView.setText(route[viaIndex]);
                    toView.setText(route[len - 2] + " - " + route[len - 1]);
                    break;
            }
            // set a click listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRouteClick(item);
                }
            });
        }

    }

    // return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return visibleRoutes.size();
    }

    // bind data to the ViewHolder for the given position
    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        holder.bind(visibleRoutes.get(position), routeClickListener);
    }


    // all items share one view type
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_route_from_to, parent, false);

        RouteViewHolder holder = new RouteViewHolder(itemView);

        return holder;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<IssueCategory> filtered = new ArrayList<>();
                // Saved only once, so later queries still filter the full list and not the
                // previous result.
                if (allRoutes == null)
                    allRoutes = visibleRoutes;//saves the original data
                if (constraint != null) {
                    if (allRoutes != null & allRoutes.size() > 0) {
                        // keep the routes whose name contains the query
                        for (IssueCategory item : allRoutes) {
                            // Matches the raw name with separators included, so "a>b" matches
                            // "A>B>C" across two stops; an empty query keeps every route.
                            if (item.getName().toLowerCase().trim().contains(constraint.toString().toLowerCase().trim())) {
                                filtered.add(item);

                            }
                        }
                    }
                    results.values = filtered;
                } else {
                    // No query (a null constraint) shows every route again.
                    results.values = allRoutes;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering; getItemCount follows the new list
                // from the next layout on.
                visibleRoutes = (ArrayList<IssueCategory>) results.values;
                notifyDataSetChanged();
            }
        };
    }

}
