/*
 * Lists issue categories for a problem report as single-choice rows. A tap records the category's
 * id as the selection, reports the category through the callback and redraws every row so only the
 * selected one is highlighted. getSelectedReport later looks the selection up again in the list.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;
import app.api.model.IssueCategory;

import java.util.List;

public class ReportProblemAdapter extends RecyclerView.Adapter<ReportProblemAdapter.ReportProblemViewHolder> {


    private List<IssueCategory> reports;
    Context context;
    /**
     * An empty string means nothing is selected yet; getSelectedReport returns null in that case.
     */
    private String selectedReportId = "";
    private final ValueCallback listener;


    public ReportProblemAdapter(List<IssueCategory> reports, ValueCallback listener) {
        this.reports = reports;
        this.listener = listener;
    }

    public class ReportProblemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ReportProblemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);

        }


        public void bind(IssueCategory category, ValueCallback listener) {

            if (category.getName() != null) {
                titleView.setText("" + Html.fromHtml(category.getName()));
            }

            // Colors are reset to the unselected style on every bind because rows are reused, so a
            // row that was highlighted before does not stay highlighted.
            titleView.setBackgroundColor(ContextCompat.getColor(context, R.color.item_report_missed_stop_bg_default_color));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.item_report_missed_stop_unselected_txt_color));


            // Only the row whose id equals the stored selection gets the selected text color and
            // outlined background, replacing the default color set above.
            if (category.getId().equals(selectedReportId)) {
                titleView.setTextColor(ContextCompat.getColor(context, R.color.item_report_missed_stop_selected_txt_color));
                titleView.setBackground(ContextCompat.getDrawable(context, R.drawable.button_outline));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedReportId = category.getId();
                    listener.onValue(category);
                    // Rebinding all rows removes the highlight from the previously selected row
                    // and applies it to the tapped one.
                    notifyDataSetChanged();
                }
            });


        }


    }


    @Override
    public ReportProblemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is stored here because bind reads it, and RecyclerView creates a holder
        // before binding it.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_general_report_problem, parent, false);
        return new ReportProblemViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(ReportProblemViewHolder holder, int position) {
        holder.bind(reports.get(position), listener);


    }


    @Override
    public int getItemCount() {
        return reports.size();
    }

    public IssueCategory getSelectedReport() {
        if (selectedReportId.isEmpty())
            return null;
        for (IssueCategory category : reports) {
            if (category.getId().equalsIgnoreCase(selectedReportId))
                return category;
        }
        return null;

    }

}
