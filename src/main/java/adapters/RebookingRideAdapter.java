/*
 * Lists a user's bookings as rides to rebook, with each row showing only the pick-up and drop-off
 * stop names. onBindViewHolder fills the row through the holder's bind and then sets the row's tap
 * handler itself, so a tap reports the bound booking to OnRideClickListener.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Booking;

import java.util.List;

public class RebookingRideAdapter extends RecyclerView.Adapter<RebookingRideAdapter.RideViewHolder> {

    private List<Booking> rides;
    private final OnRideClickListener listener;

    /**
     * Interface definition for a callback to be invoked when a ride is clicked.
     */
    public interface OnRideClickListener {
        void onRideClick(Booking booking);
    }

    public RebookingRideAdapter(Context context, List<Booking> bookings, OnRideClickListener listener) {
        // The list is stored by reference, not copied, so later changes to it show up on the next
        // bind and must be followed by a notification to the adapter.
        rides = bookings;
        this.listener = listener;
    }

    public class RideViewHolder extends RecyclerView.ViewHolder {
        TextView pickUpStopView, dropStopView;
        View rowView;


        RideViewHolder(View view) {
            super(view);
            pickUpStopView = view.findViewById(R.id.tvPickUpStop);
            dropStopView = view.findViewById(R.id.tvDropStop);
            rowView = view;
        }


        /**
         * Stop names are written only when the booking has a customer trip. Both are cleared
         * first, so a null trip or stop leaves the row blank rather than showing an earlier ride.
         */
        public void bind(Booking booking, OnRideClickListener listener) {
            try {
                pickUpStopView.setText("");
                dropStopView.setText("");
                if (booking.getCustomerTrip() != null) {
                    if (booking.getPickUpStop() != null) {
                        // Each stop is checked on its own, so a ride with only one known stop
                        // still shows that name.
                        pickUpStopView.setText(Html.fromHtml("" + booking.getPickUpStop().getName()));
                    }
                    if (booking.getDropOffStop() != null) {
                        dropStopView.setText(Html.fromHtml("" + booking.getDropOffStop().getName()));
                    }
                }
            } catch (Exception err) {
                // A failure is printed and leaves whatever text was set before it; the row's tap
                // handler is attached afterwards in onBindViewHolder either way.
                err.printStackTrace();
            }
        }
    }


    @Override
    public RideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rebooking_ride, parent, false);
        return new RideViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RebookingRideAdapter.RideViewHolder holder, int position) {
        Booking booking = rides.get(position);
        holder.bind(booking, listener);
        // The handler captures this position's booking and is replaced on every bind, so a reused
        // row reports the ride it now shows.
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRideClick(booking);
            }
        });
    }


    @Override
    public int getItemCount() {
        return rides.size();
    }

}
