/*
 * Shows any list as text rows, with each element's toString as the row text, inflates a row layout
 * chosen by the caller, and reports the tapped element through a ValueCallback.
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

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder> {
    private final ValueCallback selectListener;
    private List<?> items;
    /**
     * Layout resource for every row; it must contain a TextView with id tvTitle, which the holder
     * looks up.
     */
    private int layoutResId;

    public TextAdapter(List<?> items, ValueCallback selectListener, int layoutResId) {
        this.items = items;
        this.selectListener = selectListener;
        this.layoutResId = layoutResId;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(layoutResId, parent, false);

        TextViewHolder holder = new TextViewHolder(itemView);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use the same caller-given layout, so any holder can be reused for any position.
        return 0;
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).toString());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the element itself, not its text, so the caller can cast it back to its
                // own type.
                selectListener.onValue(items.get(position));
            }
        });
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TextViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tvTitle);
        }
    }
}
