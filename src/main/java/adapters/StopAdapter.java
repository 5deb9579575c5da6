/*
 * Lists trip stops with name, 12-hour time, a Glide-loaded picture and a check mark on the row at
 * selectedPosition. A row tap goes to the StopItemListener with the bound position. A tap on the
 * picture goes to the StopCheckListener, but only when the stop has a non-empty image address. The
 * Context used for drawables and Glide is taken in onCreateViewHolder, which RecyclerView calls
 * before a holder is ever bound.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.model.TripStop;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belsavio.utils.AppUtils;

import java.util.List;

public class StopAdapter extends RecyclerView.Adapter<StopAdapter.StopHolder> {
    Context context;
    /**
     * Index into stops of the checked row; it is compared with the adapter position at each bind.
     */
    int selectedPosition = 0;
    private final StopItemListener itemListener;
    StopCheckListener checkListener;
    private List<TripStop> stops;

    public StopAdapter(int selectedPosition, List<TripStop> stops, StopItemListener listener, StopCheckListener checkListener){
        this.stops = stops;
        this.selectedPosition = selectedPosition;
        this.itemListener = listener;
        this.checkListener = checkListener;
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @Override
    public void onBindViewHolder(StopHolder holder, int position) {
        holder.bindStop(position, stops.get(position), itemListener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public StopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View listItem = inflater.inflate(R.layout.item_stop,parent,false);
        return new StopHolder(listItem);
    }

    public class StopHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        ImageView check;
        ImageView image;

        StopHolder(View pItemView) {
            super(pItemView);

            title = pItemView.findViewById(R.id.tvTitle);
            time = pItemView.findViewById(R.id.tvTime);
            check = pItemView.findViewById(R.id.ivCheck);
            image = pItemView.findViewById(R.id.imageView);
        }


        public void bindStop (final int position, final TripStop stop, final StopItemListener listener) {

            title.setText(stop.getName());
            time.setText("Time: "+AppUtils.convertTo12HourTime(stop.getTime()));

            // The null image is replaced on the stop object itself, so later code, including the
            // picture's click check, sees an empty string rather than null.
            if(stop.getImage() == null) {
                stop.setImage("");
            }

                // The bus icon serves as both placeholder and error image, so the picture area
                // always has something to show while loading or when the address cannot be loaded.
                RequestOptions requestOptions = new RequestOptions()
                        .centerCrop()
                        .dontAnimate()
                        .placeholder(context.getResources().getDrawable(R.drawable.ic_bus))
                        .error(context.getResources().getDrawable(R.drawable.ic_bus))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);

                // Loading into the same ImageView replaces any request a recycled holder still had
                // pending, so an older stop's picture does not arrive in this row.
                Glide.with(context).load("" + stop.getImage()).apply(requestOptions).into(image);

                image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 // Empty addresses, including ones from the null substitution above, are ignored,
                 // so only stops with a picture reach the check listener.
                 if(stop.getImage() != null && !stop.getImage().isEmpty()) {
                     checkListener.onStopChecked(stop);
                 }
                }
            });

                // The check mark is set on both branches, so a recycled row never keeps the mark
                // of its previous stop.
                if(selectedPosition == position){
                check.setSelected(true);
                }
                else{
                check.setSelected(false);
                }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is passed on, not the holder's current
                    // adapter position.
                    listener.onStopItemClick(position, stop);
                }
            });
        }
    }

    public interface StopItemListener {
        void onStopItemClick(int position, TripStop stop);
    }

    public interface StopCheckListener {
        void onStopChecked(TripStop stop);
    }
}
