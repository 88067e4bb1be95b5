package com.fenvara.homepluslight.eventbus;

/**
 * An event posted on the event bus: its kind and the bytes a light sent.
 */
public class MessageEvent {
    private EventType eventType;
    private byte[] bleMsgInfo;

    public MessageEvent(EventType eventType, byte[] bleMsgInfo) {
        this.eventType = eventType;
        this.bleMsgInfo = bleMsgInfo;
    }

    public EventType getEventType() {
        return eventType;
    }

    public byte[] getBleMsgInfo() {
        return bleMsgInfo;
    }
}
