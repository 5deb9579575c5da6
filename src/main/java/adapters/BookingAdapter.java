/*
 * Lists a customer's bookings in a RecyclerView, one row per booking from a single row layout.
 * onCreateViewHolder inflates the row, and the inner BookingViewHolder looks up its views once;
 * onBindViewHolder then hands the booking at that position to bind, which fills the texts, price
 * and status and wires the buttons. The item and cancel listeners reach bind as arguments, while
 * the change and track listeners are read from the adapter's own fields, which the non-static
 * holder can see. Each click handler captures the booking of its latest bind, so a recycled row
 * reports the booking it now shows.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Booking;

import com.belsavio.utils.AppUtils;

import java.util.List;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {

    /**
     * The list passed to the constructor is kept as is, so the row count and the rows follow that
     * same list object.
     */
    private List<Booking> bookings;
    private final ItemClickListener itemListener;
    private final CancelListener cancelListener;
    private final ChangeListener changeListener;

    /**
     * Read by every holder through the enclosing adapter; the track button is given a handler only
     * when this is non-null.
     */
    TrackListener trackListener;

    public interface TrackListener {
        void onTrack(Booking booking);
    }

    public interface ItemClickListener {
        void onItemClick(Booking booking);
    }

    public interface CancelListener {
        void onCancel(Booking booking);
    }

    public interface ChangeListener {
        void onChange(Booking booking);
    }


    public BookingAdapter(Context context, List<Booking> bookings, ItemClickListener itemListener, CancelListener cancelListener, ChangeListener changeListener, TrackListener trackListener) {
        this.bookings = bookings;
        this.itemListener = itemListener;
        this.cancelListener = cancelListener;
        this.changeListener = changeListener;
        this.trackListener = trackListener;
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookingViewHolder holder, int position) {
        // Only the item and cancel listeners are passed in; bind takes the change and track
        // listeners from the adapter itself.
        holder.bind(this.bookings.get(position), itemListener, cancelListener);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so onCreateViewHolder can ignore viewType and always
        // inflate the same layout.
        return 0;
    }

    @NonNull
    @Override
    public BookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, since RecyclerView adds the row to the list itself.
        View view = inflater.inflate(R.layout.item_my_booking_new, parent, false);
        return  new BookingViewHolder(view);
    }

    /**
     * Inner rather than static, which is what lets bind read changeListener and trackListener from
     * its adapter.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder{

        TextView busDetails;
        TextView bookingDate;
        TextView pickUpStop;
        TextView dropStop;
        TextView pickTime;
        TextView dropTime;
        Button changeButton;
        Button cancelButton;
        Button trackButton;
        TextView price;
        TextView priceLabel;
        TextView status;
        BookingViewHolder(@NonNull View itemView) {
            super(itemView);
            busDetails =itemView.findViewById(R.id.tvBusdetails);
            bookingDate = itemView.findViewById(R.id.tvBookingDate);
            pickUpStop = itemView.findViewById(R.id.tvPickUpStop);
            dropStop = itemView.findViewById(R.id.tvDropStop);
            pickTime = itemView.findViewById(R.id.tvTimePick);
            dropTime = itemView.findViewById(R.id.tvTimeDrop);
            cancelButton = itemView.findViewById(R.id.buttonCancel);
            changeButton = itemView.findViewById(R.id.buttonChange);
            trackButton = itemView.findViewById(R.id.buttonTrack);
            priceLabel = itemView.findViewById(R.id.tvPriceLabel);
            price = itemView.findViewById(R.id.tvPrice);
            status = itemView.findViewById(R.id.tvStatus);
        }

        /**
         * The views are filled inside a try block. If a getter or formatter throws, the rest of
         * the texts are skipped, but the click handlers after the block are still attached.
         */
        public void bind(Booking booking, ItemClickListener itemListener, CancelListener cancelListener) {
            try {
                // Cleared first, so that a recycled row keeps no ID, date, stop or time of an
                // earlier booking when this one has none.
                for (TextView text : new TextView[]{busDetails, bookingDate, pickUpStop, dropStop, pickTime, dropTime})
                    text.setText("");
                Log.i("Booking Status", booking.getStatus());
                AppUtils.setStatusLabel(booking, status);
                // The label is hidden before the credits check, so a recycled row that showed a
                // price hides it again unless this booking is charged by credits.
                priceLabel.setVisibility(View.GONE);
                if(booking.getId() != null){
                    busDetails.setText("Booking ID: " + booking.getId());
                }

                // A null charge type counts as not credits, so the price is hidden.
                if ("credits".equalsIgnoreCase(booking.getChargeBy())) {
                    priceLabel.setVisibility(View.VISIBLE);
                    price.setText(booking.getBookingPrice());
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
                // The date, stops and times are filled only when the booking has a customer trip.
                // Without one they stay blank after the clearing above, even if the booking has
                // stops.
                if(booking.getCustomerTrip() != null) {
                    bookingDate.setText("" + AppUtils.formatIsoDate(booking.getCustomerTrip().getDate()));
                    if(booking.getPickUpStop()!= null) {
                        // The stop name goes through Html.fromHtml, so any markup in the name is
                        // rendered rather than shown as text.
                        pickUpStop.setText(Html.fromHtml("" + booking.getPickUpStop().getName()));
                        if(booking.getPickUpStop().getCustomerTripStopItems() != null && booking.getPickUpStop().getCustomerTripStopItems().size() > 0) {
                            // Only the first timing item of the stop is shown, converted to
                            // 12-hour time by AppUtils; a missing or empty list leaves the time
                            // blank.
                            pickTime.setText(AppUtils.convertTo12HourTime(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }
                    if(booking.getDropOffStop() != null) {
                        dropStop.setText(Html.fromHtml("" + booking.getDropOffStop().getName()));
                        if(booking.getDropOffStop().getCustomerTripStopItems() != null && booking.getDropOffStop().getCustomerTripStopItems().size() > 0) {
                            dropTime.setText(AppUtils.convertTo12HourTime(booking.getDropOffStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each button handler is attached only when its listener was supplied, and it calls
            // that listener with this row's booking.
            if(cancelListener != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onCancel(booking);
                    }
                });
            }

            if(changeListener != null) {
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeListener.onChange(booking);
                    }
                });
            }

            if(trackListener != null) {
                trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackListener.onTrack(booking);
                    }
                });
            }

            // The whole row reports taps to the item listener, which is called with no null check,
            // so it must be non-null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(booking);
                }
            });

        }
    }
}
