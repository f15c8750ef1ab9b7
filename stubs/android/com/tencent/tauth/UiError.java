// Stand-in for the QQ SDK (com.tencent.tauth), which is not served here.
package com.tencent.tauth;

/**
 * Carries no code or message, unlike the SDK's UiError.
 */
public class UiError {
}
