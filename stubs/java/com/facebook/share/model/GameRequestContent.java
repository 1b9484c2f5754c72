/* Stand-in for the Facebook SDK's GameRequestContent. */
package com.facebook.share.model;

public class GameRequestContent {

    /**
     * Only APP_NON_USERS here; the SDK's Filters also has APP_USERS.
     */
    public enum Filters { APP_NON_USERS }

    public final String message;
    public final String title;
    public final Filters filters;

    private GameRequestContent(Builder b) {
        message = b.message;
        title = b.title;
        filters = b.filters;
    }

    public static class Builder {
        private String message;
        private String title;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
