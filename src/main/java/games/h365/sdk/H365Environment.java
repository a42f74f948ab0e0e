/*
 * Holds the site, API and login base URLs for one of two deployment environments, set either
 * explicitly through the four-argument constructor or by name through the string constructor. The
 * string constructor delegates to parseEnvironment, which either sets every field or throws, so a
 * string-built instance never has some fields left unset. isSandbox and the getters only read
 * these fields after construction.
 */
package games.h365.sdk;

class H365Environment {

    enum Environment {
        SANDBOX,
        PRODUCTION
    }

    public static final String SANDBOX_ENVIRONMENT = "sandbox";
    public static final String PRODUCTION_ENVIRONMENT = "production";

    private Environment env;
    private String domain;
    private String apiDomain;
    private String loginDomain;

    H365Environment(Environment env, String domain, String apiDomain, String loginDomain) {
        this.env = env;
        this.domain = domain;
        this.apiDomain = apiDomain;
        this.loginDomain = loginDomain;
    }

    H365Environment(String environmentParam) {
        parseEnvironment(environmentParam);
    }

    boolean isSandbox() {
        return this.env == Environment.SANDBOX;
    }

    private void parseEnvironment(String environmentParam) {

        // Matching is exact and case-sensitive against the two constants; a null parameter makes
        // the switch itself throw NullPointerException.
        switch (environmentParam) {
            case SANDBOX_ENVIRONMENT:
                env = Environment.SANDBOX;
                domain = "https://swww.vendor.example";
                apiDomain = "https://sapi.vendor.example/api/v1/";
                loginDomain = "https://login.vendor.example/login-sandbox.html";
                break;
            case PRODUCTION_ENVIRONMENT:
                env = Environment.PRODUCTION;
                domain = "https://www.vendor.example";
                apiDomain = "https://api.vendor.example/api/v1/";
                loginDomain = "https://login.vendor.example/login.html";
                break;
            default:
                // For example "Production" or "" ends up here, so no instance is created.
                throw new IllegalArgumentException(String.format("Illegal environment parameter: %s", environmentParam));
        }
    }

    String getApiDomain() {
        return apiDomain;
    }

    String getF2EDomain() {
        return domain;
    }

    String getLoginDomain() {
        return loginDomain;
    }
}
