package com.pelrilia.probeconnect.trc.model;

import com.pelrilia.probeconnect.trc.bean.EventBean;
import com.pelrilia.probeconnect.trc.bean.TrcEventBean;
import com.pelrilia.probeconnect.trc.bean.TrcEventGroup;

import java.util.ArrayList;
import java.util.List;

public final class TrcEventBlock {

	public List<EventBean> eventsD = new ArrayList<>();
	public List<EventBean> eventsA = new ArrayList<>();
	public List<EventBean> eventsB = new ArrayList<>();
	public List<EventBean> eventsC = new ArrayList<>();
	public List<EventBean> eventsE = new ArrayList<>();

	// Returns null when no events are present
	public final TrcEventGroup toEventGroup() {
		// Events are added in the order B, C, A, D, E. This is also their order in the group's
		// serialized bytes.
		TrcEventGroup eventGroup = new TrcEventGroup();
		addEvents(eventGroup, eventsB);
		addEvents(eventGroup, eventsC);
		addEvents(eventGroup, eventsA);
		addEvents(eventGroup, eventsD);
		addEvents(eventGroup, eventsE);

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
