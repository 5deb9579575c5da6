/*
 * Holds a redirect URL, readable through getRedirectUrl or its alias getUrl.
 */
package app.api.model;

public class RedirectInfo {
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUrl() {
        return redirectUrl;
    }
}
