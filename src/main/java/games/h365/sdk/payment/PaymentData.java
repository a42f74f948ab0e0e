/*
 * Immutable holder for one order: its ID, callback URL, message, purchased item and currency.
 * PaymentProvider serializes it with a default Gson, so these field names become the JSON keys of
 * the payment request.
 */
package games.h365.sdk.payment;

public class PaymentData {
    private String orderId;
    private String callbackUrl;
    private String message;
    private PaymentItem item;
    private String currency;

    public PaymentData(String orderId, String callbackUrl, String message, PaymentItem item) {
        // When no currency is given it defaults to "USD".
        this(orderId, callbackUrl, message, item, "USD");
    }

    public PaymentData(String orderId, String callbackUrl, String message, PaymentItem item, String currency) {
        this.orderId = orderId;
        this.callbackUrl = callbackUrl;
        this.message = message;
        this.item = item;
        this.currency = currency;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getCurrency() {
        return currency;
    }

    public PaymentItem getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() {
        return orderId;
    }
}
