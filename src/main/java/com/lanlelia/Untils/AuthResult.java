/*
 * Turns a raw authorisation result map into three strings. resultStatus is copied directly, and
 * result_code and auth_code are pulled from the '&'-joined result string. A field stays null when
 * the map, the key or the pair is missing.
 */
package com.lanlelia.Untils;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus，以及从result（如 success=true&result_code=200&auth_code=xxx）中取出的
 * result_code、auth_code；removeQuotes为true时去掉值两边的引号
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeQuotes) {
        if (rawResult == null)
            return;
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null)
            return;
        // Each pair splits at its first '=', so 'auth_code=a=b' yields 'a=b'. Pairs without '='
        // are skipped, and a later duplicate key overwrites an earlier one.
        for (String pair : result.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0)
                continue;
            String value = pair.substring(i + 1);
            // The length check keeps a lone '"' from counting as both the opening and the closing
            // quote.
            if (removeQuotes && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1, value.length() - 1);
            String key = pair.substring(0, i);
            if (key.equals("result_code"))
                resultCode = value;
            else if (key.equals("auth_code"))
                authCode = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
