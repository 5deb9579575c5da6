/*
 * Lists fare packages, each row showing a name, an amount after "Rs. " and a pay button that
 * passes the chosen fare to the listener. bind, called from onBindViewHolder, fills the row and
 * replaces the pay handler, so the handler refers to the fare now shown.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Fare;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {

    private List<Fare> packages;
    /**
     * Called from every pay button with no null check, so it must be non-null.
     */
    private final PayClickListener listener;

    public interface PayClickListener {
        void onPayClick(Fare packageItem);
    }


    public PackageAdapter(List<Fare> packages, PayClickListener listener) {
        this.packages = packages;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        // The holder is given the fare at this position and the listener shared by all rows.
        holder.bind(this.packages.get(position), listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_package, parent, false);
        return  new PackageViewHolder(view);
    }

    public class PackageViewHolder extends RecyclerView.ViewHolder {

        TextView rides;
        TextView amount;
        Button payButton;


        PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            rides = itemView.findViewById(R.id.tvRides);
            amount = itemView.findViewById(R.id.tvAmount);
            payButton = itemView.findViewById(R.id.buttonPay);
        }

        public void bind(Fare packageItem, PayClickListener listener) {
            // The empty-string prefix makes setText take a String, never a resource id.
            rides.setText("" + packageItem.getName());
            // The amount is shown as returned, after the "Rs. " prefix, with no formatting here.
            amount.setText("Rs. " + packageItem.getAmount());
            // The lambda captures this bind's fare, so a recycled row pays for the fare it
            // currently shows.
            payButton.setOnClickListener(view -> {
                listener.onPayClick(packageItem);
            });

        }
    }
}
