// Stand-in for RongCloud IM (io.rong.imlib), which is not served here: a received message (none ever
// arrives here).
package io.rong.imlib.model;

/**
 * Carries no content or sender, unlike the SDK's Message.
 */
public class Message {
}
