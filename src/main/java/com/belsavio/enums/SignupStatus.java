/*
 * Three signup states that Gson maps from the JSON values "0", "1" and "2".
 */
package com.belsavio.enums;

import com.google.gson.annotations.SerializedName;

public enum SignupStatus {
    @SerializedName("0")
    NEW_SIGN_UP_REQUEST,@SerializedName("1")

    ALREAD_SIGNUP_REQUEST,@SerializedName("2")
    AlREAD_REGISTERED;
}
