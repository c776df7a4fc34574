/*
 * Session event with an optional relay URL. With the no-argument constructor, getRelayUrl returns
 * null.
 */
package kr.alvalix.touch.omn.event;

public class SessionEvent {
    private String relayUrl;

    public SessionEvent() {
    }

    public SessionEvent(String relayUrl) {
        this.relayUrl = relayUrl;
    }

    public String getRelayUrl() {
        return relayUrl;
    }
}
