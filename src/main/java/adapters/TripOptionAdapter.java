/*
 * Lists the trip options for a chosen route. Each row shows the pick-up and drop-off times and
 * stops, the distances from the searched stops and the seats left. onBindViewHolder hands each
 * TripBooking to bind, which uses adapter state: the from and to stops for the distance texts, the
 * booking being changed so its own trip shows as available, and a read-only flag that hides seat
 * details. A tap computes the seats again. It reports the trip either as bookable or, at most once
 * for each trip item, as a request for a full trip. In the request case it marks the item
 * requested and rebinds the list.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.model.Booking;
import app.api.model.StopPoint;
import app.api.model.TripBooking;

import com.belsavio.utils.AppUtils;

import java.util.List;

public class TripOptionAdapter extends RecyclerView.Adapter<TripOptionAdapter.ShiftViewHolder> {

    /**
     * The same list object that was passed in, so the requested flag set on its items at tap time
     * lasts across rebinds.
     */
    private List<TripBooking> shifts;
    private final ShiftClickListener listener;

    /**
     * The origin and destination used for the "from" and "to" distance texts; they must be
     * non-null whenever a row has those distances.
     */
    StopPoint fromStop;

    StopPoint toStop;

    /**
     * The booking being changed, or null when no booking is being changed. Its trip is shown and
     * tapped as available even when full.
     */
    Booking currentBooking;

    public interface ShiftClickListener {
        /**
         * booked is true when the trip is reported as bookable and false for a request on a full
         * trip; view is the tapped row.
         */
        void onShiftClick(TripBooking shift, boolean booked, View view);
    }

    /**
     * Used to read the seats_left string resource.
     */
    Context context;
    /**
     * When true, the seat count, seat icon and no-seats box are hidden, and the divider is made
     * invisible but keeps its space.
     */
    private boolean isReadOnly = false;

    public TripOptionAdapter(Context context, boolean isReadOnly, Booking currentBooking, List<TripBooking> shifts, StopPoint fromStop, StopPoint toStop, String fareType,  ShiftClickListener listener) {
        this.shifts = shifts;
        this.listener = listener;
        this.context = context;
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.currentBooking = currentBooking;
        this.isReadOnly = isReadOnly;
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShiftViewHolder holder, int position) {
        holder.bind(this.shifts.get(position), listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @NonNull
    @Override
    public ShiftViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_new_shift, parent, false);
        return  new ShiftViewHolder(view);
    }

    public class ShiftViewHolder extends RecyclerView.ViewHolder{

        TextView stopTime;
        TextView stopTimeEnd;
        TextView pickUpStop;
        TextView dropStop;
        TextView pickTime;
        TextView dropTime;
        View divider;
        TextView seats;
        TextView fullyBooked;
        LinearLayout seatsContainer;
        LinearLayout noSeatsContainer;
        ImageView seatsIcon;
        ShiftViewHolder(@NonNull View itemView) {
            super(itemView);
            stopTime = itemView.findViewById(R.id.tvStopTime);
            stopTimeEnd = itemView.findViewById(R.id.tvStopTimeEnd);
            pickTime = itemView.findViewById(R.id.tvPickTime);
            pickUpStop = itemView.findViewById(R.id.tvPickUpStop);
            dropStop = itemView.findViewById(R.id.tvDropStop);
            dropTime = itemView.findViewById(R.id.tvDropTime);
            divider = itemView.findViewById(R.id.dividerLine);
            seats = itemView.findViewById(R.id.tvSeats);
            fullyBooked = itemView.findViewById(R.id.tvFullyBooked);
            seatsContainer = itemView.findViewById(R.id.llSeats);
            noSeatsContainer = itemView.findViewById(R.id.llNoSeats);
            seatsIcon = itemView.findViewById(R.id.ivSeats);

        }

        /**
         * Everything, including the click handler, sits inside the try block. An exception in any
         * step leaves the rest of the row unfilled and gives it no fresh tap handler.
         */
        public void bind(TripBooking shift, ShiftClickListener listener) {
           try{
               // Without a vehicle the seat count is unknown and the seat views are hidden, so a
               // recycled row shows none of the last trip's.
               if(shift.getCustomerTrip() == null || shift.getCustomerTrip().getVehicle() == null) {
                   seatsContainer.setVisibility(View.GONE);
                   noSeatsContainer.setVisibility(View.GONE);
               } else {
                   // Seats left are the capacity minus the booked seats. For example, a capacity
                   // of 12 with 9 booked gives 3, and with 14 booked gives -2.
                   int seatsLeft = shift.getCustomerTrip().getVehicle().getCapacity() - shift.getCustomerTrip().getBookedSeats();
                   // A negative count is shown as 0, so the -2 above reads as a bold 0 after the
                   // resource label.
                   seats.setText(Html.fromHtml(context.getResources().getString(R.string.seats_left) + " <b>" + ((seatsLeft <= 0) ? 0 : seatsLeft) + "</b>"));
                   // A positive count shows the seats box; zero or less shows the fully booked box
                   // instead.
                   if(seatsLeft > 0) {
                       noSeatsContainer.setVisibility(View.GONE);
                       fullyBooked.setVisibility(View.GONE);
                       seatsContainer.setVisibility(View.VISIBLE);

                   } else {
                       noSeatsContainer.setVisibility(View.VISIBLE);
                       fullyBooked.setVisibility(View.VISIBLE);
                       seatsContainer.setVisibility(View.GONE);
                   }
                   // The trip of the booking being changed always counts as available
                   if(currentBooking != null && currentBooking.getCustomerTrip().getId().equalsIgnoreCase(shift.getCustomerTrip().getId())) {
                       noSeatsContainer.setVisibility(View.GONE);
                       fullyBooked.setVisibility(View.GONE);
                       seatsContainer.setVisibility(View.VISIBLE);
                   }
                   divider.setVisibility(View.VISIBLE);
                   seatsIcon.setVisibility(View.VISIBLE);
                   seats.setVisibility(View.VISIBLE);

                  // Read-only mode hides the count, icon and no-seats box but leaves
                  // seatsContainer and fullyBooked as set above.
                  if(isReadOnly) {
                      noSeatsContainer.setVisibility(View.GONE);
                      seats.setVisibility(View.GONE);
                      seatsIcon.setVisibility(View.GONE);
                      divider.setVisibility(View.INVISIBLE);
                  }
               }

               // Each pick-up field is written only when present, so an absent value leaves the
               // view unchanged.
               if(shift.getPickUp() != null) {
                   if(shift.getPickUp().getTime() != null) {
                       stopTime.setText(AppUtils.convertTo12HourTime(shift.getPickUp().getTime()));
                   }
                   if(shift.getPickUp().getStopName() != null) {
                       pickUpStop.setText("" + shift.getPickUp().getStopName());
                   }
                   if(shift.getPickUp().getDistance() != null) {
                       // Despite its name, the pickTime view holds the distance from the searched
                       // origin: the distance, " from " and the origin's name.
                       pickTime.setText(shift.getPickUp().getDistance() + " from " + fromStop.getName());
                   }

               }

               if(shift.getDropOff() != null) {
                   if(shift.getDropOff().getTime() != null) {
                       stopTimeEnd.setText(AppUtils.convertTo12HourTime(shift.getDropOff().getTime()));
                   }
                   if(shift.getDropOff().getStopName() != null) {
                       dropStop.setText("" + shift.getDropOff().getStopName());
                   }
                   if(shift.getDropOff().getDistance() != null) {
                       // Likewise, dropTime holds the distance followed by " to " and the searched
                       // destination's name.
                       dropTime.setText( shift.getDropOff().getDistance()+ " to " + toStop.getName());
                   }

               }

               itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // A row without a customer trip has nothing to book or request.
                       if (shift.getCustomerTrip() == null)
                           return;
                       // Seats are recomputed from the trip at tap time rather than taken from the
                       // value computed during bind. A trip without a vehicle shows no seat count
                       // and is taken like one with seats; the confirm screen's quote shows them.
                       int seatsLeft = shift.getCustomerTrip().getVehicle() == null ? 1 : shift.getCustomerTrip().getVehicle().getCapacity() - shift.getCustomerTrip().getBookedSeats();
                       // A full trip is only requested once, unless it is the trip of the current booking
                       if(seatsLeft <= 0 && !(currentBooking != null && currentBooking.getCustomerTrip().getId().equalsIgnoreCase(shift.getCustomerTrip().getId()))) {
                           // The requested flag lives on the TripBooking itself. After the
                           // listener call it is set, and notifyDataSetChanged rebinds every row,
                           // so later taps on the same full trip fall through and do nothing.
                           if(!shift.isRequested()) {
                               listener.onShiftClick(shift, false, v);
                               shift.setRequested(true);
                               notifyDataSetChanged();
                           }
                       } else{
                           // Reported as bookable when seats remain, when the trip has no vehicle,
                           // or when it is the trip of the current booking.
                           listener.onShiftClick(shift, true, v);
                       }
                   }
               });

           } catch (Exception e) {
               e.printStackTrace();
           }
        }
    }
}
