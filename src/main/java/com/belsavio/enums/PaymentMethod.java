package com.belsavio.enums;

import ai.belsavio.airlift.R;

/**
 * Each payment option pairs a display label with the drawable resource id used as its icon.
 */
public enum PaymentMethod {
    CREDIT_CARD("Credit / Debit card",R.drawable.ic_card),
    EASYPAISA("Easypaisa",R.drawable.ic_easyaisa_icon),
    BANK_TRANSFER("Direct Deposit / Bank Transfer",2131230961),
    JAZZ_CASH("JazzCash",2131231019);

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
