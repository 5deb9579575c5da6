// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the merchant store's
// configuration that Easypay.configure keeps and the SDK screens pass on.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class EPConfiguration implements Serializable {
    private final String storeId;
    private final String storeName;
    private final String hashKey;
    private final String baseUrl;

    public EPConfiguration(String storeId, String storeName, String hashKey, String baseUrl) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.hashKey = hashKey;
        this.baseUrl = baseUrl;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
