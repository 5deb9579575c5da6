/*
 * Lists past bookings in a RecyclerView with the history row layout, following the same
 * create-then-bind flow as the current-bookings list but adding a rebook action and a boarding
 * pass count. onCreateViewHolder inflates the row and BookingHistoryViewHolder finds its views
 * once. onBindViewHolder passes the booking at the position, plus the item and cancel listeners,
 * to bind. The change, track and rebook listeners are adapter fields that the inner holder reads
 * directly. bind hides the buttons container on every call, and nothing in this adapter makes it
 * visible again.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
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

public class BookingHistoryAdapter extends RecyclerView.Adapter<BookingHistoryAdapter.BookingHistoryViewHolder> {

    /**
     * Kept as the same list object given to the constructor; the row count reads its size on each
     * call.
     */
    private List<Booking> bookings;
    private final ItemClickListener itemListener;
    private final CancelListener cancelListener;
    private final ChangeListener changeListener;

    public interface RebookListener {
        void onRebook(Booking booking);
    }

    public interface TrackListener {
        void onTrack (Booking booking);
    }

    /**
     * Package-visible listener fields read by each holder through the enclosing adapter; when one
     * is null, bind sets no handler on its button.
     */
    RebookListener rebookListener;
    TrackListener trackListener;

    public interface ItemClickListener {
        void onItemClick(Booking booking);
    }

    public interface CancelListener {
        void onCancel(Booking booking);
    }

    public interface ChangeListener {
        void onChange(Booking booking);
    }


    public BookingHistoryAdapter(Context context, List<Booking> bookings, RebookListener rebookListener, ItemClickListener itemListener, CancelListener cancelListener, ChangeListener changeListener, TrackListener trackListener) {
        this.bookings = bookings;
        this.itemListener = itemListener;
        this.rebookListener = rebookListener;
        this.cancelListener = cancelListener;
        this.changeListener = changeListener;
        this.trackListener = trackListener;
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BookingHistoryViewHolder holder, int position) {
        // bind receives two listeners as arguments and reads the other three from the adapter.
        holder.bind(this.bookings.get(position), itemListener, cancelListener);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so every row comes from the same layout.
        return 0;
    }

    @NonNull
    @Override
    public BookingHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_my_booking_history, parent, false);
        return  new BookingHistoryViewHolder(view);
    }

    /**
     * A non-static inner class, which lets bind reach rebookListener, trackListener and
     * changeListener.
     */
    public class BookingHistoryViewHolder extends RecyclerView.ViewHolder{

        TextView busDetails;
        TextView bookingDate;
        TextView pickUpStop;
        TextView dropStop;
        TextView pickTime;
        TextView dropTime;
        Button changeButton;
        Button cancelButton;
        Button trackButton;
        Button rebookButton;
        TextView price;
        TextView priceLabel;
        TextView status;
        TextView boardingPasses;

        /**
         * Looked up by id here and set to GONE at the start of every bind.
         */
        View buttonsContainer;
        BookingHistoryViewHolder(@NonNull View itemView) {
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
            rebookButton = itemView.findViewById(R.id.buttonRebooking);
            priceLabel = itemView.findViewById(R.id.tvPriceLabel);
            price = itemView.findViewById(R.id.tvPrice);
            status = itemView.findViewById(R.id.tvStatus);
            buttonsContainer = itemView.findViewById(R.id.containerButtons);
            boardingPasses = itemView.findViewById(R.id.tvBoardingPasses);
        }

        /**
         * The views are filled inside a try block. If a getter or formatter throws, the remaining
         * texts are skipped, but the click handlers after the block are still attached.
         */
        public void bind(Booking booking, ItemClickListener itemListener, CancelListener cancelListener) {
            try {
                // The texts are cleared first, so that a recycled row shows nothing of an earlier
                // booking where this one has no ID, trip, stop or timing.
                for (TextView text : new TextView[]{busDetails, bookingDate, pickUpStop, dropStop, pickTime, dropTime})
                    text.setText("");
                AppUtils.setStatusLabel(booking, status);
                // Hidden first, so a recycled row that was charged by credits does not keep its
                // price label for a booking that is not.
                priceLabel.setVisibility(View.GONE);
                buttonsContainer.setVisibility(View.GONE);
                if(booking.getId() != null){
                    busDetails.setText("Booking ID: " + booking.getId());
                }
                // Concatenating with an empty string makes this a string, so setText never treats
                // a numeric seat count as a resource id.
                boardingPasses.setText("" + booking.getSeatCount());
                // A null charge type counts as not credits, so the price is hidden.
                if ("credits".equalsIgnoreCase(booking.getChargeBy())) {
                    priceLabel.setVisibility(View.VISIBLE);
                    price.setText(booking.getBookingPrice());
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
                // The date, stops and times depend on the customer trip. Without a trip they stay
                // cleared, even when the booking has stops.
                if(booking.getCustomerTrip() != null) {
                    bookingDate.setText("" + AppUtils.formatIsoDate(booking.getCustomerTrip().getDate()));
                    if(booking.getPickUpStop()!= null) {
                        // The stop name is parsed by Html.fromHtml, so any markup in it is
                        // rendered.
                        pickUpStop.setText(Html.fromHtml("" + booking.getPickUpStop().getName()));
                        if(booking.getPickUpStop().getCustomerTripStopItems() != null && booking.getPickUpStop().getCustomerTripStopItems().size() > 0) {
                            // Only the first timing is shown, converted to 12-hour time.
                            pickTime.setText(AppUtils.convertTo12HourTime(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }
                    if(booking.getDropOffStop() != null) {
                        dropStop.setText(Html.fromHtml("" + booking.getDropOffStop().getName()));
                        if(booking.getDropOffStop().getCustomerTripStopItems() != null && booking.getDropOffStop().getCustomerTripStopItems().size() > 0) {
                            // As for pick-up, only the first timing is shown, and an empty list
                            // leaves the drop time blank.
                            dropTime.setText(AppUtils.convertTo12HourTime(booking.getDropOffStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Handlers are attached only for listeners that were supplied, and each one captures
            // this bind's booking.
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



            // The rebook handler is attached only when a rebook listener was given to the
            // constructor.
            if(rebookListener != null) {
                rebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rebookListener.onRebook(booking);
                    }
                });
            }



            // Row taps always go to the item listener, which is called unchecked and so must be
            // non-null.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(booking);
                }
            });

        }
    }
}
