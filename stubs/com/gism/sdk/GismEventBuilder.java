// Stand-in for UC Gism's event builders (com.gism.sdk.GismEventBuilder), used by OkUCActionSDKReflect by
// reflection: the register and pay builders with only the members it calls; the event they build
// tells what it was given.
package com.gism.sdk;

import com.gism.sdk.event.IGismEvent;

public class GismEventBuilder {

    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static class RegisterEventBuilder {
        private boolean success;
        private String type;

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            this.type = type;
            return this;
        }

        public IGismEvent build() {
            return new Event("register success=" + success + " type=" + type);
        }
    }

    public static class PayEventBuilder {
        private boolean success;
        private float amount;
        private String channel;

        public PayEventBuilder isPaySuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            this.amount = amount;
            return this;
        }

        public PayEventBuilder payChannelName(String channel) {
            this.channel = channel;
            return this;
        }

        public IGismEvent build() {
            return new Event("pay success=" + success + " amount=" + amount + " channel=" + channel);
        }
    }

    static class Event implements IGismEvent {
        private final String text;

        Event(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
