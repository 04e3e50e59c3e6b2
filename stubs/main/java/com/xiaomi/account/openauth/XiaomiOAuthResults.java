/*
 * Stand-in for the Xiaomi account SDK's sign-in result, which no registry serves.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private final String code;
    private final String errorMessage;

    public XiaomiOAuthResults(String code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public boolean hasError() {
        return errorMessage != null;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
