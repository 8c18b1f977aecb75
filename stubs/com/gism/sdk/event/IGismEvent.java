// Stand-in for UC Gism's event type (com.gism.sdk.event.IGismEvent), which GismSDK.onEvent takes.
package com.gism.sdk.event;

public interface IGismEvent {
}
