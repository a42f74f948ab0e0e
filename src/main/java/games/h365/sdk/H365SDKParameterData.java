/*
 * Holds the fixed settings for the SDK: merchant and service identifiers, an environment value, a
 * language code and a flag for hiding the logo. The values are set only through the four
 * constructor overloads and read back through getters, because the class has no setters.
 */
package games.h365.sdk;

public class H365SDKParameterData {
    /**
     *  merchantId
     */
    private String merchantId;

    /**
     * serviceId
     */
    private String serviceId;

    /**
     * 環境
     */
    private String environment;

    /**
     * 語言選項
     */
    private String languageCode;

    /**
     * logo顯示
     */
    private boolean hideLogo;


    /**
     * When no language code is given it defaults to an empty string rather than null, and hideLogo
     * defaults to false, so the logo is shown.
     */
    public H365SDKParameterData(String merchantId,String serviceId,String environment){
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.environment = environment;
        this.languageCode = "";
        this.hideLogo = false;
    }

    /**
     * The language code is taken as passed, so a null argument stays null, unlike the empty
     * default in the other forms.
     */
    public H365SDKParameterData(String merchantId,String serviceId,String environment,String languageCode){
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.environment = environment;
        this.languageCode = languageCode;
        this.hideLogo = false;
    }

    public H365SDKParameterData(String merchantId,String serviceId,String environment,String languageCode,boolean hideLogo){
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.environment = environment;
        this.languageCode = languageCode;
        this.hideLogo = hideLogo;
    }

    /**
     * This form keeps the empty language-code default of the three-argument constructor but takes
     * an explicit logo flag.
     */
    public H365SDKParameterData(String merchantId,String serviceId,String environment,boolean hideLogo){
        this.merchantId = merchantId;
        this.serviceId = serviceId;
        this.environment = environment;
        this.languageCode = "";
        this.hideLogo = hideLogo;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean getHideLogo(){
        return hideLogo;
    }
}
