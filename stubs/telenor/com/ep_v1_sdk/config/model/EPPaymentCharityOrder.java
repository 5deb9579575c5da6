// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): a donation to a
// charity's store, filled in on the result screen and passed to the confirmation screen.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;

public class EPPaymentCharityOrder implements Serializable {
    private String storeId;
    private String storeName;
    private String hashKey;
    private String amount;
    private String charityName;

    public EPPaymentCharityOrder(String storeId, String storeName, String hashKey, String amount, String charityName) {
        this.storeId = storeId;
        this.storeName = storeName;
        this.hashKey = hashKey;
        this.amount = amount;
        this.charityName = charityName;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCharityName(String charityName) {
        this.charityName = charityName;
    }
}
