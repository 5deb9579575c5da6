/*
 * An ArrayAdapter version of the stop list for AdapterView hosts, reusing the item_stop layout.
 * Each row shows the name, the raw time, a Glide-loaded picture and a check mark. A tap on the
 * picture hands the stop to a StopSelectListener; a tap on the row's main area only moves the
 * check mark. selectedPosition is static, so every instance of this adapter shares it and it
 * outlives any one list.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.model.TripStop;

import com.bumptech.glide.Glide;

import java.util.List;

public class StopArrayAdapter extends ArrayAdapter<TripStop> {

    public static int selectedPosition;
    Context context;
    StopSelectListener listener;

    public StopArrayAdapter(Context context, int resourceID, List<TripStop> stops, StopSelectListener listener) {
        super(context, resourceID, stops);
        this.context =  context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TripStop stop = getItem(position);
        // A row is inflated only when none is offered for reuse. Everything below runs on every
        // call, because a reused convertView may come from another position.
        if(convertView == null) {
            LayoutInflater viewInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = viewInflater.inflate(R.layout.item_stop, parent, false);
        }
        ImageView check = convertView.findViewById(R.id.ivCheck);
        final ImageView image = convertView.findViewById(R.id.imageView);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStopSelected(stop);
            }
        });
        TextView stopName = convertView.findViewById(R.id.tvTitle);
        TextView stopTime = convertView.findViewById(R.id.tvTime);

        stopName.setText(stop.getName());
        // The time is shown as stored, without the 12-hour conversion that StopAdapter applies.
        stopTime.setText("Time: "+stop.getTime());
        if(stop.getImage() != null) {
            Glide.with(context).load("" + stop.getImage()).into(image);
        } else {
            // Clearing a null-image row drops any picture a reused view was still showing.
            Glide.with(context).clear(image);
        }
        if(selectedPosition == position){
            check.setSelected(true);
        }
        else{
            check.setSelected(false);
        }

        convertView.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the shared selection and redraws every row so the old mark is cleared.
                // StopSelectListener is not told of this change.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public interface StopSelectListener{
        void onStopSelected(TripStop stop);
    }
}
