/*
 * Renders profile setting items as rows with a title, an optional subtitle, an icon and an edit
 * marker. A tap on an editable row forwards the item to a ValueCallback. applyCity and applyName
 * write a new subtitle into each item of the matching setting type, then redraw the whole list.
 * The items are held by reference, so these subtitle changes also land in the caller's objects.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.callback.ValueCallback;
import app.api.model.SelectableItem;
import app.api.model.SettingItem;

import com.belsavio.enums.FieldFilter;

import java.util.ArrayList;

public class ProfileSettingAdapter extends RecyclerView.Adapter<ProfileSettingAdapter.ProfileHolder> {

    ArrayList<SettingItem> items;
    private ValueCallback listener;

    public ProfileSettingAdapter(ArrayList<SettingItem> items, ValueCallback listener){
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProfileHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.subTitle.setText(item.getSubTitle());
        // An empty subtitle hides the subtitle view. getSubTitle must return non-null, since
        // isEmpty is called on it.
        holder.subTitle.setVisibility(item.getSubTitle().isEmpty() ? View.GONE : View.VISIBLE);
        holder.image.setImageResource(item.getImageResource());
        holder.editIcon.setVisibility(item.isEditable() ? View.VISIBLE : View.GONE);

        // Taps on non-editable rows do nothing. The lambda captures the item of this bind, so a
        // recycled row reports the item it was last bound to.
        holder.itemView.setOnClickListener((v -> {
            if(item.isEditable()){
                listener.onValue(item);
            }
        }));
    }

    /**
     * Every CITY-typed item gets the city's name. If no item matches, only the redraw happens.
     * city must be non-null.
     */
    public void applyCity(SelectableItem city){
         for (SettingItem item : items){
            if(item.getSettingType().equals(FieldFilter.CITY)){
                item.setSubTitle(city.getName());
            }
        }
         notifyDataSetChanged();
    }

    /**
     * Same as applyCity, for NAME-typed items. An empty name hides that subtitle on the next bind.
     */
    public void applyName(String name){
        for (SettingItem item : items){
            if(item.getSettingType().equals(FieldFilter.NAME)){
                item.setSubTitle(name);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_setting_profile_view,parent,false));
    }

    public class ProfileHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView image;
        ImageView editIcon;

        public ProfileHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            subTitle = itemView.findViewById(R.id.tvSubTitle);
            image = itemView.findViewById(R.id.ivImage);
            editIcon = itemView.findViewById(R.id.ivEdit);
        }
    }
}
