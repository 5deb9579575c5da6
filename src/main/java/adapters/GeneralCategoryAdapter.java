/*
 * Shows a list of objects of any type as one-line rows, using each element's toString as its text,
 * and passes the tapped element to a ValueCallback. Because the element type is open, whatever
 * toString returns is what the row displays.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;

import java.util.List;

public class GeneralCategoryAdapter extends RecyclerView.Adapter<GeneralCategoryAdapter.GeneralCategoryViewHolder> {
    private final ValueCallback selectListener;
    /**
     * Elements of any type; each needs a readable toString, since that string is the row text.
     */
    private List<?> items;

    public GeneralCategoryAdapter(List<?> items, ValueCallback selectListener) {
        this.items = items;
        this.selectListener = selectListener;
    }

    @Override
    public GeneralCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.item_general_category, parent, false);

        GeneralCategoryViewHolder holder = new GeneralCategoryViewHolder(itemView);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so any holder can be reused for any position.
        return 0;
    }

    @Override
    public void onBindViewHolder(GeneralCategoryViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).toString());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback receives the element itself, not its text, so the caller can cast
                // it back to its own type.
                selectListener.onValue(items.get(position));
            }
        });
    }

    public class GeneralCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        GeneralCategoryViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tvTitle);
        }
    }
}
