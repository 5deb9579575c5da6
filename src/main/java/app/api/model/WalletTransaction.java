/*
 * Serializable wallet transaction that holds the amount and the credit before and after as
 * strings, and a numeric dateTime. getCreatedAt, getDate and getDateTime all return the same
 * dateTime value, and getTitle returns transactionType.
 */
package app.api.model;

import java.io.Serializable;

public class WalletTransaction implements Serializable {
    private String amount;
    private String updatedCredit;
    private String previousCredit;
    private String transactionType;
    private String id;
    private String type;
    /**
     * A primitive long, so it reads as zero when no value was filled in; this class does not fix
     * its unit.
     */
    private long dateTime;
    private String description;
    private String scheduleTime;

    public String getAmount() {
        return amount;
    }

    public long getDateTime() {
        return dateTime;
    }

    public String getPreviousCredit() {
        return previousCredit;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getType() {
        return type;
    }

    public String getUpdatedCredit() {
        return updatedCredit;
    }

    public long getCreatedAt() {
        return dateTime;
    }

    public long getDate() {
        return dateTime;
    }

    public String getTitle() {
        return transactionType;
    }

    public String getDescription() {
        return description;
    }

    public String getScheduleTime() {
        return scheduleTime;
    }
}
