/*
 * Lists notifications in a RecyclerView, each row showing a title, detail, promo text and an
 * optional image loaded by Glide. onBindViewHolder first hides the image and the promo buttons. It
 * shows them again only when this notification has an image or is of type promo, so a recycled row
 * does not keep the previous row's. The use-code button's handler is replaced on each bind and
 * passes the bound notification to the adapter's listener.
 */
package adapters;

import ai.belsavio.airlift.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.api.model.Notification;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>  {


    public interface NotificationClickListener {
        void onNotificationClick(Notification notification);
    }

    /**
     * Held as given; its size is the row count.
     */
    private ArrayList<Notification> notifications;
    /**
     * Called from the use-code button; when null, the button does nothing.
     */
    private NotificationClickListener listener;

    public NotificationAdapter(ArrayList<Notification> notifications, NotificationClickListener listener) {
        this.notifications = notifications;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.title.setText(notification.getTitle());
        holder.detail.setText(notification.getDescription());
        holder.promo.setText(notification.getPromo());
        // Hidden first, then shown only when the image string is non-empty.
        holder.image.setVisibility(View.GONE);
        if(!notification.getImage().isEmpty()) {
            holder.image.setVisibility(View.VISIBLE);
            // Loads the notification image with a promo placeholder through the bundled image library
            Glide.with(holder.itemView.getContext()).load(notification.getImage()).apply(new RequestOptions().placeholder(R.drawable.img_promo)).into(holder.image);
        }
        // The handler captures this position's notification. The null check inside lets it run
        // even when no listener was given.
        holder.useCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotificationClick(notification);
                }
            }
        });
        holder.promoButtonsContainer.setVisibility(View.GONE);
        // The match ignores case, so "Promo" or "PROMO" also show the buttons; any other type
        // keeps them hidden.
        if(notification.getType().equalsIgnoreCase("promo")){
            holder.promoButtonsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_notification, parent, false);
        // attachToRoot is false because RecyclerView adds the row itself.
        return new NotificationViewHolder(view);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        /**
         * useCodeButton is a TextView acting as a button, so it is held as a TextView.
         */
        TextView title, detail, promo, useCodeButton;

        ImageView image;

        /**
         * The box of promo-code buttons, made visible only for promo notifications.
         */
        View promoButtonsContainer;

        public NotificationViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tvTitle);
            detail = v.findViewById(R.id.tvDetail);
            promo = v.findViewById(R.id.tvPromo);
            useCodeButton = v.findViewById(R.id.btnUseCode);
            image = v.findViewById(R.id.ivNotificationImage);
            promoButtonsContainer = v.findViewById(R.id.containerPromoCodeBtns);

        }
    }
}
