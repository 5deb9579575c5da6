/*
 * BaseResponse whose payload is one NotificationPage.
 */
package app.api.model;

public class NotificationResponse extends BaseResponse {

    private NotificationPage data;

    public NotificationPage getData() {
        return data;
    }
}
