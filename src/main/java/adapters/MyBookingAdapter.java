/*
 * Shows a user's bookings as cards with route, stop times, seat count, status and, for credit
 * bookings, a price. Each card reports taps through four separate callbacks: one for the whole
 * card, and one each for the cancel, change and track buttons. The item and cancel callbacks reach
 * the holder as bind arguments, while the change and track callbacks are read from the adapter's
 * fields, since the holder is an inner class. The booking list is read on every bind and count
 * query, so changes to it must be followed by a notification to the adapter.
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

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Booking;

import com.belsavio.utils.AppUtils;

import java.util.List;

public class MyBookingAdapter extends RecyclerView.Adapter<MyBookingAdapter.BookingViewHolder> {


    public interface OnItemClickListener {
        void onItemClick(Booking booking);
    }


    public interface OnCancelClickListener {
        void onCancelClick(Booking booking);
    }

    public interface OnChangeClickListener {
        void onChangeClick(Booking booking);
    }


    /**
     * The cancel, change and track listeners may be null, in which case bind sets no handler on
     * that button.
     */
    public MyBookingAdapter(Context context, List<Booking> bookings, OnItemClickListener listener, OnCancelClickListener cancelClickListener, OnChangeClickListener changeClickListener, OnTrackClickListener onTrackClickListener) {
        this.bookings = bookings;
        this.listener = listener;
        this.cancelListener = cancelClickListener;
        this.changeListener = changeClickListener;
        this.trackListener = onTrackClickListener;
    }


    private List<Booking> bookings;
    private final OnItemClickListener listener;
    private final OnCancelClickListener cancelListener;
    private final OnChangeClickListener changeListener;
    OnTrackClickListener trackListener;

    /**
     * Caches the card's views once per inflated row, so bind can refill them on each reuse without
     * repeated lookups.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {
        TextView pickUpStopView, dropStopView, busDetailsView, pickUpTimeView, dropTimeView, priceLabelView;
        TextView priceView, statusView, bookingDateView, boardingPassesView;
        Button trackButton, changeButton, cancelButton;

        BookingViewHolder(View view) {
            super(view);
            busDetailsView = view.findViewById(R.id.tvBusdetails);
            bookingDateView = view.findViewById(R.id.tvBookingDate);

            pickUpStopView = view.findViewById(R.id.tvPickUpStop);
            dropStopView = view.findViewById(R.id.tvDropStop);
            pickUpTimeView = view.findViewById(R.id.tvTimePick);
            dropTimeView = view.findViewById(R.id.tvTimeDrop);
            cancelButton = view.findViewById(R.id.buttonCancel);
            changeButton = view.findViewById(R.id.buttonChange);
            trackButton = view.findViewById(R.id.buttonTrack);
            priceLabelView = view.findViewById(R.id.tvPriceLabel);
            priceView = view.findViewById(R.id.tvPrice);
            statusView = view.findViewById(R.id.tvStatus);
            boardingPassesView = view.findViewById(R.id.tvBoardingPasses);


        }


        public void bind(Booking booking, OnItemClickListener itemListener, OnCancelClickListener cancelListener) {


            try {

                AppUtils.setStatusLabel(booking, statusView);

                // The label and both times are reset first because holders are reused; otherwise a
                // row could show the label or times of a booking bound earlier.
                priceLabelView.setVisibility(View.GONE);
                pickUpTimeView.setText("");
                dropTimeView.setText("");
                // With a null id the booking-ID text is not written and keeps whatever it held
                // before.
                if (booking.getId() != null) {
                    busDetailsView.setText("" + "Booking ID: " + booking.getId());

                }
                boardingPassesView.setText("" + booking.getSeatCount());
                // Price and label appear only when the charge type is "credits", in any case. A
                // null charge type counts as not credits.
                if ("credits".equalsIgnoreCase(booking.getChargeBy())) {
                    priceLabelView.setVisibility(View.VISIBLE);
                    priceView.setText(booking.getBookingPrice());
                    priceView.setVisibility(View.VISIBLE);
                } else {
                    priceView.setVisibility(View.GONE);
                }

                // Date, stops and times are filled only when the booking has a customer trip; the
                // stop views themselves are not cleared here.
                if (booking.getCustomerTrip() != null) {
                    bookingDateView.setText("" + AppUtils.formatIsoDate(booking.getCustomerTrip().getDate()));
                    if (booking.getPickUpStop() != null) {
                        pickUpStopView.setText(Html.fromHtml("" + booking.getPickUpStop().getName()));
                        // The shown time is that of the first stop item, and an empty or null item
                        // list leaves the time blank from the reset above. For example, a pick-up
                        // stop with items at two times shows only the first.
                        if (booking.getPickUpStop().getCustomerTripStopItems() != null && booking.getPickUpStop().getCustomerTripStopItems().size() > 0) {
                            pickUpTimeView.setText(AppUtils.convertTo12HourTime(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }
                    if (booking.getDropOffStop() != null) {
                        dropStopView.setText(Html.fromHtml("" + booking.getDropOffStop().getName()));


                        if (booking.getDropOffStop().getCustomerTripStopItems() != null && booking.getDropOffStop().getCustomerTripStopItems().size() > 0) {
                            dropTimeView.setText(AppUtils.convertTo12HourTime(booking.getDropOffStop().getCustomerTripStopItems().get(0).getTime()));

                        }
                    }


                }
            } catch (Exception err) {
                // Any exception while filling the views is printed and swallowed, and the button
                // and card handlers below are still attached because they sit outside the try.
                err.printStackTrace();
            }

            // cancelListener here is the bind parameter, which shadows the adapter field of the
            // same name; the change and track checks below read the adapter's fields directly.
            if (cancelListener != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelListener.onCancelClick(booking);

                    }
                });
            }

            if (changeListener != null) {
                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeListener.onChangeClick(booking);
                    }
                });
            }
            if (trackListener != null) {
                trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackListener.onTrackClick(booking);
                    }
                });
            }
            // The whole card reports its booking to the item listener, set anew on each bind so a
            // reused card never reports an earlier booking.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(booking);
                }
            });


        }


    }


    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_booking_new, parent, false);
        return new BookingViewHolder(view);
    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position) {
        // Passes the booking at this position with the item and cancel listeners; bind handles
        // null parts of the booking itself.
        holder.bind(bookings.get(position), listener, cancelListener);


    }


    @Override
    public int getItemCount() {
        return bookings.size();
    }

    public interface OnTrackClickListener {
        void onTrackClick(Booking booking);
    }


}
