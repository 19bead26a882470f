/*
 * Holds a Crouton's display time, built through Builder; it defaults to 3000 ms when setDuration
 * is not called.
 */
package com.mimevex.hi.magneto.widgets.crouton;

/**
 * How long a Crouton stays, in milliseconds.
 */
public class Configuration {
    /**
     * Package-private, so Crouton reads it directly.
     */
    final int durationInMilliseconds;

    private Configuration(Builder builder) {
        durationInMilliseconds = builder.durationInMilliseconds;
    }

    public static class Builder {
        private int durationInMilliseconds = 3000;

        public Builder setDuration(int duration) {
            durationInMilliseconds = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
