/*
 * Shows booking passes as rows, each with its formatted code and a cancel button. A tap on cancel
 * hands that row's pass to a ValueCallback. The adapter keeps the very list it was given.
 * setPasses refills that same list in place, so the caller's list changes as well. setPasses does
 * not notify RecyclerView, so the caller has to trigger the redraw.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;
import app.api.model.BookingPass;

import java.util.ArrayList;
import java.util.List;

public class BoardingPassAdapter extends RecyclerView.Adapter<BoardingPassAdapter.BoardingPassHolder> {

    private final ValueCallback listener;
    private List<BookingPass> passes;

    public BoardingPassAdapter(List<BookingPass> passes, ValueCallback listener){
        this.passes = passes;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return passes.size();
    }

    @Override
    public void onBindViewHolder(final BoardingPassHolder holder, final int position) {
        final BookingPass boardingPass = passes.get(position);
        holder.boardingPassId.setText(""+boardingPass.getFormattedCode());
        // The button is made visible again first because a recycled holder may still have GONE
        // from an earlier one-item bind.
        holder.cancelButton.setVisibility(View.VISIBLE);
        // With a single pass in the list the cancel button is hidden, so the only remaining pass
        // cannot be cancelled from here.
        if (getItemCount() ==1 ) {
            holder.cancelButton.setVisibility(View.GONE);
        }

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the pass at the holder's current position when tapped.
                if(passes.size()>0){
                    // getAdapterPosition gives the holder's position at tap time rather than the
                    // position it was bound with.
                    listener.onValue(passes.get(holder.getAdapterPosition()));
                }
            }
        });

    }

    /**
     * A null argument leaves the list untouched. The contents are copied into the existing list
     * instead of swapping the reference, so the object from the constructor keeps backing the
     * adapter; no notify call is made.
     */
    public void setPasses(ArrayList<BookingPass> passes) {
        if(passes != null) {
            this.passes.clear();
            this.passes.addAll(passes);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public BoardingPassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.list_item_boarding_pass,parent,false);
        return new BoardingPassHolder(listItem);
    }

    public class BoardingPassHolder extends RecyclerView.ViewHolder {
        TextView boardingPassId;
        TextView cancelButton;

        BoardingPassHolder(View pItemView) {
            super(pItemView);

            boardingPassId = pItemView.findViewById(R.id.boardPassId);
            cancelButton = pItemView.findViewById(R.id.tvCancelButton);

        }
    }
}
