// Stand-in for the Easypay payment SDK (telenor.com.ep_v1_sdk, on no registry): input checks and the
// request hash. encrypt() is AES-128 (ECB, PKCS5 padding) under the store's hash key (its first 16
// bytes, zero-padded when shorter), given as Base64 with line breaks.
package telenor.com.ep_v1_sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Validation {

    /** An amount as typed, without spaces and thousands separators: " 1,500" gives "1500". */
    public String formatAmount(String amount) {
        return amount.trim().replace(",", "");
    }

    public boolean matchesRegex(String value, String regex) {
        return value.matches(regex);
    }

    public String encrypt(String plain, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("hash key unusable for AES", e);
        }
    }
}
