// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): the charities a
// payer may donate to after paying, each with three preset amounts and its own store.
package telenor.com.ep_v1_sdk.config.model;

import java.io.Serializable;
import java.util.List;

public class DonationBaseResponse implements Serializable {
    private List<Charity> charities;

    public DonationBaseResponse(List<Charity> charities) {
        this.charities = charities;
    }

    public List<Charity> getCharities() {
        return charities;
    }

    public static class Charity implements Serializable {
        private String name;
        private String firstAmount;
        private String secondAmount;
        private String thirdAmount;
        private Store store;

        public String getName() {
            return name;
        }

        public String getFirstAmount() {
            return firstAmount;
        }

        public String getSecondAmount() {
            return secondAmount;
        }

        public String getThirdAmount() {
            return thirdAmount;
        }

        public Store getStore() {
            return store;
        }
    }

    public static class Store implements Serializable {
        private String storeId;
        private String hashKey;
        private String storeName;

        public String getStoreId() {
            return storeId;
        }

        public String getHashKey() {
            return hashKey;
        }

        public String getStoreName() {
            return storeName;
        }
    }
}
