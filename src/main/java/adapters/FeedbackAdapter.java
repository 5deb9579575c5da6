/*
 * Lists payment methods as rows with a label and an icon, and reports the tapped one through a
 * ValueCallback; the list is set at construction, with no filtering or selection state.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;

import com.belsavio.enums.PaymentMethod;

import java.util.List;

public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.FeedbackViewHolder> {

    private final ValueCallback selectListener;
    private List<PaymentMethod> items;

    public FeedbackAdapter(List<PaymentMethod> items, ValueCallback selectListener) {
        this.items = items;
        this.selectListener = selectListener;
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // The layout must hold tvTitle and ivIcon, which the holder looks up once when it is
        // created.
        View itemView = inflater.inflate(R.layout.item_feedback_transaction, parent, false);

        FeedbackViewHolder holder = new FeedbackViewHolder(itemView);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        PaymentMethod option = items.get(position);
        holder.titleView.setText(option.getLabel());
        // getIconRes is used as a drawable resource id and set directly on the ImageView.
        holder.iconView.setImageResource(option.getIconRes());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the element at the position this row was bound with, so the callback
                // receives a PaymentMethod from items.
                selectListener.onValue(items.get(position));
            }
        });
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        FeedbackViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tvTitle);
            iconView = v.findViewById(R.id.ivIcon);
        }
    }
}
