/*
 * Lists customer trips (shifts) with start, end and booking times, an optional fare line and the
 * remaining seat count. Each tap goes to a ShiftSelectListener flagged as allocated or not. If a
 * current booking is given, the trip it is on is treated as open even when full. A first tap on
 * any other full shift reports a non-allocated selection, marks the shift requested and redraws.
 * readOnly hides the booking-time and seat layouts and makes every tap an allocation.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Booking;
import app.api.model.CustomerTrip;

import com.belsavio.utils.AppUtils;
import com.belsavio.utils.SessionPrefs;

import java.util.List;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.ShiftHolder> {

    Context context;
    Booking booking;

    private final ShiftSelectListener listener;
    private List<CustomerTrip> shifts;
    private boolean readOnly = false;

    /**
     * currentBooking may be null. readOnly hides the booking time and seat layouts and turns every tap
     * into an allocation.
     */
    public ShiftAdapter(Context context,boolean readOnly,Booking currentBooking, List<CustomerTrip> shifts, ShiftSelectListener listener){
        this.shifts = shifts;
        this.listener = listener;
        this.readOnly = readOnly;
        this.context = context;
        booking =currentBooking;
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

    @Override
    public void onBindViewHolder(ShiftHolder holder, int position) {
        holder.bindShift(shifts.get(position), listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public ShiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.item_shift,parent,false);
        return new ShiftHolder(listItem);
    }

    public class ShiftHolder extends RecyclerView.ViewHolder {
        TextView timeStart;
        TextView timeEnd;
        TextView timeBooking;
        TextView price;
        TextView seats;
        LinearLayout seatsLayout;
        LinearLayout noSeatsLayout;

        ShiftHolder(View pItemView) {
            super(pItemView);

            timeStart = pItemView.findViewById(R.id.tvTimeStart);
            timeEnd = pItemView.findViewById(R.id.tvTimeEnd);
            timeBooking = pItemView.findViewById(R.id.tvTimeBooking);
            price = pItemView.findViewById(R.id.tvPrice);
            seats = pItemView.findViewById(R.id.tvSeats);
            seatsLayout = pItemView.findViewById(R.id.llSeats);
            noSeatsLayout = pItemView.findViewById(R.id.llNoSeats);

        }


        public void bindShift (final CustomerTrip shift, final ShiftSelectListener listener) {

            if(shift.getStartTime() != null) {
                // The start time feeds two labels: the 12-hour start time and, through
                // formatPickupTime, the booking time.
                timeStart.setText(Html.fromHtml(context.getResources().getString(R.string.start_time) + AppUtils.convertTo12HourTime(shift.getStartTime())));
                timeBooking.setText(Html.fromHtml(context.getResources().getString(R.string.booking_time) + AppUtils.formatPickupTime(shift.getStartTime())));
            }

            if(shift.getEndTime() != null)
            timeEnd.setText(Html.fromHtml(context.getResources().getString(R.string.end_time)+ AppUtils.convertTo12HourTime(shift.getEndTime())));

            // The fare line is made visible only when SessionPrefs reports at least one pass.
            if(SessionPrefs.getInstance().getPasses() > 0 ) {
                price.setText(Html.fromHtml(context.getResources().getString(R.string.ride_fare_rs) + "<b> 50</b>"));
                price.setVisibility(View.VISIBLE);
            }

            if (shift.getBus() != null) {
                // seats left on the bus, never below zero
                int seatsRemaining = (shift.getBus().getCapacity() - shift.getTotalBookings() <= 0 ? 0 : shift.getBus().getCapacity() - shift.getTotalBookings());
                seats.setText(Html.fromHtml(context.getResources().getString(R.string.seats_remaining) + " <b>" + seatsRemaining + "</b>"));

                if(seatsRemaining > 0){
                    noSeatsLayout.setVisibility(View.GONE);
                    seatsLayout.setVisibility(View.VISIBLE);
                } else {
                    noSeatsLayout.setVisibility(View.VISIBLE);
                    seatsLayout.setVisibility(View.GONE);
                }

                // This runs after the full/not-full choice and overrides it, so the booked trip
                // shows the seats layout even at 0 seats. A non-null booking must have a non-null
                // customer trip and ID here.
                if(booking != null  && booking.getCustomerTrip().getId().equalsIgnoreCase(shift.getId())){
                    noSeatsLayout.setVisibility(View.GONE);
                    seatsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // No bus, no seat count: a recycled row shows none of the last shift's.
                noSeatsLayout.setVisibility(View.GONE);
                seatsLayout.setVisibility(View.GONE);
            }

            // Placed after all seat logic so read-only mode wins over whatever visibility was
            // chosen above.
            if (readOnly) {
                timeBooking.setVisibility(View.GONE);
                noSeatsLayout.setVisibility(View.GONE);
                seatsLayout.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read-only taps always report an allocation. The seat check below uses the
                    // unclamped count. A shift without a bus shows no seat count, as in binding,
                    // and is taken like one with seats; the confirm screen's quote shows them.
                    if (readOnly) {
                        listener.onShiftSelected(shift, true);
                    } else if (shift.getBus() == null || (shift.getBus().getCapacity() - shift.getTotalBookings()) > 0
                            || booking != null  && booking.getCustomerTrip().getId().equalsIgnoreCase(shift.getId())) {
                        listener.onShiftSelected(shift, true);
                    } else{
                        // full shift: request a seat only once
                        if(!shift.isRequested()){
                            // The listener is told first, then the requested flag is set on the
                            // shift object itself. A later tap on the same full shift therefore
                            // does nothing for as long as these objects are kept.
                            listener.onShiftSelected(shift, false);
                            shift.setRequested(true);
                            // The whole list is redrawn after the flag changes.
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * isAllocated is false only for the first tap on a full shift that is not the booked trip,
     * outside read-only mode; every other tap passes true.
     */
    public interface ShiftSelectListener{
        void onShiftSelected(CustomerTrip shift, boolean isAllocated);
    }
}
