/*
 * Read-only holder for the payment order details in a response: store id and name, order id, base
 * URL, an expiry token and a hash key. Every value is exposed only through a getter.
 */
package app.api.model;

public class PaymentOrder {
    private String storeId;
    private String storeName;
    private String expiryToken;
    private String baseUrl;
    private String orderId;
    private String hashKey;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getExpiryToken() {
        return expiryToken;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }
}
