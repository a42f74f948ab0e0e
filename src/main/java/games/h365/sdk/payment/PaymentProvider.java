/*
 * Starts a payment in one of two ways. openPaymentURL adds merchant, service, channel, device,
 * language and SDK-version query parameters to a payment page URL and opens it in the payment
 * activity. pay puts the same kind of context into the order JSON, along with a deep link back
 * into the app and the analytics config, and posts it through the API. The typed pay overload
 * serializes PaymentData, hands the result to the string overload, then reports a checkout event.
 * JSON errors come back through the callback rather than being thrown.
 */
package games.h365.sdk.payment;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import games.h365.sdk.H365Config;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.R;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.api.H365API;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentProvider {

    /**
     * Supplies the config that is nested into each request body, and receives the checkout event.
     */
    private DataAnalystManager dataAnalystManager;
    // 前端呼叫時決定是否顯示 DeDe
    private boolean hideLogo = false;

    /**
     * hideLogo is fixed for each provider and sent as the string "true" or "false" in every pay
     * request.
     */
    public PaymentProvider(DataAnalystManager dataAnalystManager, boolean hideLogo) {
        this.dataAnalystManager = dataAnalystManager;
        this.hideLogo = hideLogo;
    }

    public void openPaymentURL(Activity activity, String url, String paymentId, String serviceToken, String language, String userId, H365Config config) {
        Uri.Builder uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("merchantId", config.getMerchantId())
                .appendQueryParameter("serviceId", config.getServiceId())
                .appendQueryParameter("utm_source", config.getChannel())
                .appendQueryParameter("utm_medium", "iap")
                .appendQueryParameter("brand", SystemInfo.getBrand())
                .appendQueryParameter("model", SystemInfo.getModel())
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", language)
                .appendQueryParameter("sdkVersion", activity.getString(R.string.version));

        // uuid is added only when a user ID is present.
        if (userId != null && !userId.isEmpty()) {
            uri.appendQueryParameter("uuid", userId);
        }

        PaymentActivity.openPaymentURL(activity, uri.build(), paymentId, serviceToken);
    }

    public void pay(H365Config config, String domain, Activity activity, String accessToken, PaymentData data, HttpCallback callback) {
        // The checkout event is reported after this call returns, whatever the callback later
        // receives; data.getItem() must not be null.
        pay(config, domain, activity, accessToken, new Gson().toJson(data), callback);
        // Report the checkout event
        dataAnalystManager.initiatedCheckoutEvent(data.getItem().getItemId(), data.getItem().getItemName(), data.getItem().getUnitPrice(), data.getCurrency(), data.getItem().getQuantity());
    }

    public void pay(H365Config config, String domain, Activity activity, String accessToken, String data, HttpCallback callback) {

        try {
            String afData = new Gson().toJson(dataAnalystManager.getDataAnalystConfigData());
            Log.i("PaymentProvider",afData );
            // Going through Gson and then org.json turns the config object into a JSONObject, so
            // it nests as an object and not as a quoted string.
            JSONObject appsflyerConfig = new JSONObject(afData);

            // data must be a JSON object string; the puts below overwrite any keys of the same
            // name already in it.
            JSONObject jsonData = new JSONObject(data);
            jsonData.put("merchantId", config.getMerchantId());
            jsonData.put("serviceId", config.getServiceId());
            jsonData.put("utm_source", config.getChannel());
            jsonData.put("utm_medium", "iap");
            jsonData.put("applicationUrl", DeepLinkHelper.getDeepLinkURL(activity, "payment"));
            jsonData.put("appsflyerConfig", appsflyerConfig);
            jsonData.put("deviceBrand", SystemInfo.getBrand());
            jsonData.put("deviceModel", SystemInfo.getModel());
            jsonData.put("hideLogo", String.valueOf(hideLogo));
            jsonData.put("sdkVersion", activity.getString(R.string.version));

            H365API.createPayment(domain, accessToken, jsonData, callback);
        } catch (JSONException e) {
            // A malformed data string produces a result holding only the exception message.
            HttpResult result = new HttpResult();
            result.exception = e.getMessage();
            callback.onCallback(result);
        }
    }
}
