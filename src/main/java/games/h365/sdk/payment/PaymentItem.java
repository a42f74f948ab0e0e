/*
 * Holds one order line as plain values set once in the constructor; only id, name, unit price and
 * quantity have getters, so imageUrl and description are read only when the object is serialized.
 */
package games.h365.sdk.payment;

/**
 * One line of an order. Gson serializes these private fields by name into the "item" object of
 * the payment request body.
 */
public class PaymentItem {
    private String itemId;
    private String itemName;
    /**
     * Kept as a double; no total of unitPrice times quantity is worked out here.
     */
    private double unitPrice;
    private int quantity;
    private String imageUrl;
    private String description;

    /**
     * Nothing is checked: null strings and zero or negative quantities are stored exactly as
     * given.
     */
    public PaymentItem(String itemId, String itemName, double unitPrice, int quantity, String imageUrl, String description) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.unitPrice = unitPrice;
        this.quantity = quantity;
        this.imageUrl = imageUrl;
        this.description = description;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public int getQuantity() {
        return quantity;
    }
}
