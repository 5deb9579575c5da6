/*
 * Shows the available payment methods as tappable rows, each with the method's label and icon.
 * onBindViewHolder fills the row and sets a row click handler that reports the chosen
 * PaymentMethod through the callback. When no callback was given, the tap does nothing.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;

import com.belsavio.enums.PaymentMethod;

import java.util.ArrayList;

public class PaymentOptionAdapter extends RecyclerView.Adapter<PaymentOptionAdapter.PaymentOptionViewHolder> {

    private ArrayList<PaymentMethod> options;
    /**
     * Set once by the constructor, which accepts only a ValueCallback of PaymentMethod.
     */
    private final ValueCallback listener;


    public PaymentOptionAdapter(ArrayList<PaymentMethod> options, ValueCallback<PaymentMethod> listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentOptionViewHolder holder, int position) {
        PaymentMethod option = this.options.get(position);
        holder.title.setText(option.getLabel());
        // The icon is set from the method's drawable resource id.
        holder.icon.setImageResource(option.getIconRes());
        // Replaced on every bind, so a tap reports the option at this row's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onValue(option);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public PaymentOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_payment_option, parent, false);
        return  new PaymentOptionViewHolder(view);
    }

    public class PaymentOptionViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        ImageView icon;
        /**
         * Holds the same view as the inherited itemView field, which this field hides inside the
         * holder.
         */
        View itemView;

        PaymentOptionViewHolder(@NonNull View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.tvTitle);
            icon =itemView.findViewById(R.id.ivIcon);
            this.itemView = itemView;
        }
    }
}
