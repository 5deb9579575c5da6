/*
 * Serializable page of notifications with paging counters; only the notification list has a
 * getter, and the counters stay internal.
 */
package app.api.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationPage implements Serializable {

    ArrayList<Notification> notifications;
    private int page;
    private int totalPages;
    private int count;
    private int limit;

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }
}
