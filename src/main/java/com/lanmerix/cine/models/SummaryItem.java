/*
 * Describes one row of a purchase summary: an id, a numeric kind, title, format, quantity, price,
 * and a checked flag that starts false and is the only field that changes after construction.
 */
package com.lanmerix.cine.models;

/**
 * Row of the purchase summary; type holds an EnumItemTypes value.
 */
public class SummaryItem {

    public enum EnumItemTypes {
        /**
         * Values run 1 to 4 in declaration order while ordinal() is one lower, so use getValue for
         * stored numbers.
         */
        Ticket(1), Promotions(2), Candy(3), Coupon(4);

        private final int value;

        EnumItemTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private long id;
    /**
     * A plain int rather than the enum, so any number is accepted; compare it with
     * EnumItemTypes.getValue(), for example 3 for Candy.
     */
    private int type;
    private String title;
    private String format;
    private int quantity;
    private double price;
    private boolean checked;

    public SummaryItem(long id, int type, String title, String format, int quantity, double price) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.format = format;
        this.quantity = quantity;
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getFormat() {
        return format;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
