/*
 * Serializable promo code record; only the code text is exposed through a getter.
 */
package app.api.model;

import java.io.Serializable;

public class PromoCode implements Serializable {
    private int id;
    private String code;
    private int credits;
    private String description;

    public String getCode() {
        return code;
    }
}
