package com.pelrilia.probeconnect.trc.model;

import com.pelrilia.probeconnect.trc.bean.EventBean;
import com.pelrilia.probeconnect.trc.bean.TrcEventBean;
import com.pelrilia.probeconnect.trc.bean.TrcEventGroup;

import java.util.ArrayList;
import java.util.List;

public final class TrcEventBlock {

	public List<EventBean> zeroEvents = new ArrayList<>();
	public List<EventBean> alarmEvents = new ArrayList<>();
	public List<EventBean> markEvents = new ArrayList<>();
	public List<EventBean> moveEvents = new ArrayList<>();
	public List<EventBean> extraEvents = new ArrayList<>();

	// Returns null when no events are present
	public final TrcEventGroup toEventGroup() {
		// Events are added in the order mark, move, alarm, zero, extra. This is also their order in the group's
		// serialized bytes.
		TrcEventGroup eventGroup = new TrcEventGroup();
		addEvents(eventGroup, markEvents);
		addEvents(eventGroup, moveEvents);
		addEvents(eventGroup, alarmEvents);
		addEvents(eventGroup, zeroEvents);
		addEvents(eventGroup, extraEvents);

		return eventGroup.isEmpty() ? null : eventGroup;
	}

	private static void addEvents(TrcEventGroup eventGroup, List<EventBean> events) {
		int count = events.size();
		if (count == 0) return;

		for (EventBean event: events) {
			// Each EventBean yields a fresh TrcEventBean, so the group never shares beans with
			// these lists.
			eventGroup.add(event.getTrcEventBean());
		}
	}

	/**
	 * The EventBean constructor copies the fields and throws NullPointerException if the bean's
	 * time is null.
	 */
	public static void addEvent(TrcEventBean trcEventBean, List<EventBean> eventList) {
		eventList.add(new EventBean(trcEventBean));
	}
}
