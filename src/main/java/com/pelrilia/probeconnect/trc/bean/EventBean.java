/*
 * Holds one trace event with a java.util.Date time instead of a TrcTime, and converts to and from
 * TrcEventBean; both directions copy the same seven values, so an event survives a round trip
 * through either type.
 */
package com.pelrilia.probeconnect.trc.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * TRC的事件信息封装
 *
 */
public class EventBean implements Serializable {

    private static final long serialVersionUID = -3549803463616305947L;

    private int eventType;
    private Date mTime;
    private int relateTime;

    /** 所属图形. */
    private int graph;

    // 位置信息
    private int yarea;
    private int ypos;

    private String text;

    public EventBean(int eventType, int relateTime, int graph, int yarea, int ypos, String text) {
        this.eventType = eventType;
        // The time comes from the clock when the event is built, so this constructor cannot set a
        // given time.
        mTime = new Date();
        this.relateTime = relateTime;
        this.graph = graph;
        this.yarea = yarea;
        this.ypos = ypos;
        this.text = text;
    }

    public EventBean(TrcEventBean e) {
        eventType = e.getEventType();
        // Needs the source's time to be non-null; parseData and the no-argument TrcEventBean
        // constructor both set one.
        mTime = e.getmTime().getDate();
        relateTime = e.getRelateTime();
        graph = e.getGraph();
        yarea = e.getYarea();
        ypos = e.getYpos();
        text = e.getText();
    }

    public TrcEventBean getTrcEventBean() {
        TrcTime trcTime = new TrcTime();
        trcTime.setDate(mTime);
        return new TrcEventBean(eventType, trcTime, relateTime, graph, yarea, ypos, text);
    }

    public String getText() {
        return text;
    }

    public int getRelateTime() {
        return relateTime;
    }

    @Override
    public String toString() {
        return "EventBean [eventType=" + eventType + ", mTime=" + mTime + ", relateTime=" + relateTime + "]";
    }
}
