package com.pelrilia.probeconnect.trc.model;

import java.util.List;

public final class TrcWaveBlock {

	public List<Integer> list1;
	public List<Integer> list2;
	public List<Integer> list3;
	public List<Integer> list4;

	// Lists are only taken over when none of them is null
	public final void setLists(List<Integer> list1,
						 List<Integer> list2,
						 List<Integer> list3,
						 List<Integer> list4) {
		// If any list is null, all four fields keep their old values. They are never partly
		// replaced.
		if (list1 == null
				|| list2 == null
				|| list3 == null
				|| list4 == null) return;

		this.list1 = list1;
		this.list2 = list2;
		this.list3 = list3;
		this.list4 = list4;
	}
}
