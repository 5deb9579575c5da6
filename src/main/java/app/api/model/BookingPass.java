/*
 * Serializable pass with an id, a numeric booking code, a price and charge fields. Its display
 * text is the code zero-padded to at least two digits.
 */
package app.api.model;

import java.io.Serializable;

public class BookingPass implements Serializable {

    private int id;
    private int bookingCode;
    private String bookingPrice;
    private String chargeBy;
    private String status;

    public int getBookingCode() {
        return bookingCode;
    }

    public String getBookingPrice() {
        return bookingPrice;
    }

    public String getFormattedCode(){
        // %02d pads single digits, so 5 becomes 05 while 123 stays 123. toString and getPassCode
        // both return this text.
        return  String.format("%02d",bookingCode);
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "" + getFormattedCode();
    }

    public String getPassCode() {
        return getFormattedCode();
    }
}
