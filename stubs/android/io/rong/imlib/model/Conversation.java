// Stand-in for RongCloud IM (io.rong.imlib), which is not served here.
package io.rong.imlib.model;

public class Conversation {

    /**
     * The SDK also has DISCUSSION and CHATROOM types, each with a numeric value.
     */
    public enum ConversationType {
        PRIVATE("private"),
        GROUP("group"),
        SYSTEM("system"),
        PUBLIC_SERVICE("public_service"),
        APP_PUBLIC_SERVICE("app_public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
