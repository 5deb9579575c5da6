/*
 * Holds the fields of a payment request and converts them into a flat String-to-String map keyed
 * by pp_ names. The private fields have getters only, so their values arrive from outside these
 * methods. toParamMap copies twenty-two of them, with ppmpf_1 through ppmpf_5 keeping their own
 * names, and then logs each pair. PostURL and HashKey are not copied into the map.
 */
package app.api.model;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PaymentRequest {

    private String Amount;
    private String BillReference;
    private String Description;
    private String DiscountedAmount;
    private String DiscountedBank;
    private String Language;

    private String MerchantID;
    private String Password;
    private String PostURL;
    private String ppmpf_1;
    private String ppmpf_2;
    private String ppmpf_3;
    private String ppmpf_4;
    private String ppmpf_5;
    private String ReturnURL;
    private String Securehash;
    private String SubMerchantID;
    private String TxnCurrency;
    private String TxnDateTime;
    private String TxnExpiryDateTime;
    private String TxnRefNumber;
    private String TxnType;
    private String Version;
    private String HashKey;

    public String getAmount() {
        return Amount;
    }

    public String getBillReference() {
        return BillReference;
    }

    public String getDescription() {
        return Description;
    }

    public String getDiscountedAmount() {
        return DiscountedAmount;
    }

    public String getDiscountedBank() {
        return DiscountedBank;
    }

    public String getLanguage() {
        return Language;
    }

    public String getMerchantID() {
        return MerchantID;
    }

    public String getPassword() {
        return Password;
    }

    public String getPostURL() {
        return PostURL;
    }

    public String getPpmpf1() {
        return ppmpf_1;
    }

    public String getPpmpf2() {
        return ppmpf_2;
    }

    public String getPpmpf3() {
        return ppmpf_3;
    }

    public String getPpmpf4() {
        return ppmpf_4;
    }

    public String getPpmpf5() {
        return ppmpf_5;
    }

    public String getReturnURL() {
        return ReturnURL;
    }

    public String getSecureHash() {
        return Securehash;
    }

    public String getSubMerchantID() {
        return SubMerchantID;
    }

    public String getTxnCurrency() {
        return TxnCurrency;
    }

    public String getTxnDateTime() {
        return TxnDateTime;
    }

    public String getTxnExpiryDateTime() {
        return TxnExpiryDateTime;
    }

    public String getTxnRefNumber() {
        return TxnRefNumber;
    }

    public String getTxnType() {
        return TxnType;
    }

    public String getVersion() {
        return Version;
    }

    /**
     * Takes the request as an argument rather than using this, and each getter result goes in
     * unchanged, so an unset field becomes a null value under its key, which HashMap allows.
     */
    public static HashMap<String, String> toParamMap(PaymentRequest paymentRequest){

        HashMap<String,String> params = new HashMap<>();

        params.put("pp_Version",paymentRequest.getVersion());
        params.put("pp_TxnType",paymentRequest.getTxnType());
        params.put("pp_Language",paymentRequest.getLanguage());
        params.put("pp_MerchantID",paymentRequest.getMerchantID());
        params.put("pp_SubMerchantID",paymentRequest.getSubMerchantID());
        params.put("pp_Password",paymentRequest.getPassword());
        // The reference number goes out under the shorter key pp_TxnRefNo.
        params.put("pp_TxnRefNo",paymentRequest.getTxnRefNumber());
        params.put("pp_Amount",paymentRequest.getAmount());
        params.put("pp_TxnCurrency",paymentRequest.getTxnCurrency());
        params.put("pp_TxnDateTime",paymentRequest.getTxnDateTime());
        params.put("pp_BillReference",paymentRequest.getBillReference());
        params.put("pp_Description",paymentRequest.getDescription());
        params.put("pp_DiscountedAmount",paymentRequest.getDiscountedAmount());
        // The key is pp_DiscountBank although the getter is getDiscountedBank, so the key does not
        // mirror the field name.
        params.put("pp_DiscountBank",paymentRequest.getDiscountedBank());
        params.put("pp_TxnExpiryDateTime",paymentRequest.getTxnExpiryDateTime());
        params.put("pp_ReturnURL",paymentRequest.getReturnURL());
        params.put("pp_SecureHash",paymentRequest.getSecureHash());
        params.put("ppmpf_1",paymentRequest.getPpmpf1());
        params.put("ppmpf_2",paymentRequest.getPpmpf2());
        params.put("ppmpf_3",paymentRequest.getPpmpf3());
        params.put("ppmpf_4",paymentRequest.getPpmpf4());
        params.put("ppmpf_5",paymentRequest.getPpmpf5());

        // Iterates a HashMap, so the log order follows hash order, not the order of the puts
        // above.
        for(Map.Entry<String,String> entry:  params.entrySet()) {
            // Credentials are masked in the log
            boolean secret = "pp_Password".equals(entry.getKey()) || "pp_SecureHash".equals(entry.getKey());
            // Only pp_Password and pp_SecureHash are replaced by ***; every other value is logged
            // as is, at error level, under the tag params.
            Log.e("params",entry.getKey()+"::"+(secret ? "***" : entry.getValue()));
        }

        // The returned map still holds the real password and hash, because masking affects only
        // the log lines.
        return params;
    }
}
