/*
 * Lists bookings as tappable rows. Each row shows the booking ID, trip date, pick-up and drop-off
 * stop names with their first times, and a status label. A tap reports the booking and the tapped
 * row view to a BookingSelectListener. Every bind first clears all text fields, then fills only
 * the ones whose data is present. Date, time and status formatting is left to AppUtils.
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

import com.belsavio.utils.AppUtils;

import java.util.List;

public class BookingSelectAdapter extends RecyclerView.Adapter<BookingSelectAdapter.BookingHolder> {

    private final BookingSelectListener listener;
    private List<Booking> bookings;

    public BookingSelectAdapter(Context context,List<Booking> bookings, BookingSelectListener listener){
        this.bookings = bookings;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }

    @Override
    public void onBindViewHolder(BookingHolder holder, int position) {
        holder.bindBooking(bookings.get(position),listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public BookingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.item_select_booking,parent,false);
        return new BookingHolder(listItem);
    }

    public class BookingHolder extends RecyclerView.ViewHolder {
        TextView busDetails;
        TextView bookingDate;
        TextView pickUpStop;
        TextView pickTime;
        TextView dropStop;
        TextView dropTime;
        TextView status;

        BookingHolder(View pItemView) {
            super(pItemView);

            busDetails  = pItemView.findViewById(R.id.tvBusdetails);
            bookingDate = pItemView.findViewById(R.id.tvBookingDate);
            pickUpStop  = pItemView.findViewById(R.id.tvPickUpStop);
            pickTime    = pItemView.findViewById(R.id.tvTimePick);
            dropStop    = pItemView.findViewById(R.id.tvDropStop);
            dropTime    = pItemView.findViewById(R.id.tvTimeDrop);
            status      = pItemView.findViewById(R.id.tvStatus);
        }

        /**
         * Any exception while filling the texts is printed and swallowed. The row then keeps
         * whatever was set before the failure and still gets its click listener below.
         */
        public void bindBooking (final Booking booking, final BookingSelectListener listener) {

            try{

                // Texts are cleared first because holders are recycled; a booking without a trip,
                // an ID, a stop or time slots would otherwise keep the previous row's text.
                busDetails.setText("");
                bookingDate.setText("");
                pickUpStop.setText("");
                pickTime.setText("");
                dropStop.setText("");
                dropTime.setText("");

                // The status label is set before the trip check, so it appears even for a booking
                // with no customer trip.
                AppUtils.setStatusLabel(booking,status);

                // Without a customer trip, all texts stay cleared and only the status is shown.
                if(booking.getCustomerTrip() != null){
                    if(booking.getId() != null){
                        // The booking ID line needs both a trip and a non-null ID; otherwise it
                        // stays blank while the date and stops are still filled.
                        busDetails.setText(""+"Booking ID: "+booking.getId());
                    }
                    bookingDate.setText(""+ AppUtils.formatIsoDate(booking.getCustomerTrip().getDate()));

                    if(booking.getPickUpStop() != null){
                        // Stop names go through Html.fromHtml, so any markup in a name is rendered
                        // instead of being shown as literal tags.
                        pickUpStop.setText(Html.fromHtml(""+booking.getPickUpStop().getName()));

                        if(booking.getPickUpStop().getCustomerTripStopItems() != null
                                && booking.getPickUpStop().getCustomerTripStopItems().size() > 0) {
                            // Only the first stop item is shown.
                            pickTime.setText(AppUtils.convertTo12HourTime(booking.getPickUpStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }

                    // Drop-off is handled independently of pick-up. A booking missing one side
                    // shows that side blank while the other is filled.
                    if (booking.getDropOffStop() != null){
                        dropStop.setText(Html.fromHtml(""+booking.getDropOffStop().getName()));

                        if(booking.getDropOffStop().getCustomerTripStopItems() != null
                                && booking.getDropOffStop().getCustomerTripStopItems().size() > 0) {
                            // As with pick-up, only the first stop item's time is used, converted
                            // to 12-hour form.
                            dropTime.setText(AppUtils.convertTo12HourTime(booking.getDropOffStop().getCustomerTripStopItems().get(0).getTime()));
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row reports the booking bound here together with the
                    // tapped view.
                    listener.onBookingSelected(booking, v);
                }
            });
        }
    }

    public interface BookingSelectListener{
        void onBookingSelected(Booking booking, View view);
    }
}
