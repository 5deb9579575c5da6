/*
 * Shows booking passes in a RecyclerView, one row each with a numbered title and a price, all from
 * a single row layout.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.BookingPass;

import java.util.List;

public class BookingPassesAdapter extends RecyclerView.Adapter<BookingPassesAdapter.PassViewHolder> {

    /**
     * Kept as the list given to the constructor; its size is the row count.
     */
    private List<BookingPass> passes;

    public BookingPassesAdapter(List<BookingPass> passes) {
        this.passes = passes;
    }

    @Override
    public int getItemCount() {
        return passes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PassViewHolder holder, int position) {
        BookingPass pass = this.passes.get(position);
        // The title is "Pass #" followed by the pass's formatted code.
        holder.title.setText("Pass #" + pass.getFormattedCode());
        // The price is followed by the " ALC" unit text, and the concatenation also gives setText
        // a string.
        holder.alcAmount.setText(pass.getBookingPrice() + " ALC");
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so every row uses the same layout.
        return 0;
    }

    @NonNull
    @Override
    public PassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_invoice_booking_passes, parent, false);
        return  new PassViewHolder(view);
    }

    public class PassViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView alcAmount;

        PassViewHolder(@NonNull View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.tvTitle);
            alcAmount =itemView.findViewById(R.id.tvPassesAlcAmount);
        }
    }
}
