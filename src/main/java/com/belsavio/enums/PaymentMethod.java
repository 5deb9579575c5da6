/*
 * Four payment options, each pairing a display label with a drawable icon resource id. The
 * constructor stores both values, and the two getters return them unchanged.
 */
package com.belsavio.enums;

import ai.belsavio.airlift.R;

public enum PaymentMethod {
    CREDIT_CARD("Credit / Debit card",R.drawable.ic_card),
    EASYPAISA("Easypaisa",R.drawable.ic_easyaisa_icon),
    BANK_TRANSFER("Direct Deposit / Bank Transfer",R.drawable.ic_bank_transfer),
    JAZZ_CASH("JazzCash",R.drawable.ic_jazzcash);

    private String label;
    private int iconRes;

    PaymentMethod(String label, int icon) {
        this.label = label;
        this.iconRes=icon;
    }public int getIconRes() {
        return iconRes;
    }
    public String getLabel() {
        return label;
    }
}
