/*
 * Groups four integer sample lists in public fields that callers may also set directly;
 * setWaveLists swaps them as one set, so a single call never replaces some lists and keeps others.
 */
package com.pelrilia.probeconnect.trc.model;

import java.util.List;

public final class TrcWaveBlock {

	public List<Integer> fhr1Wave;
	public List<Integer> fhr2Wave;
	public List<Integer> tocoWave;
	public List<Integer> afmWave;

	// Lists are only taken over when none of them is null
	public final void setWaveLists(List<Integer> fhr1Wave,
						 List<Integer> fhr2Wave,
						 List<Integer> tocoWave,
						 List<Integer> afmWave) {
		if (fhr1Wave == null
				|| fhr2Wave == null
				|| tocoWave == null
				|| afmWave == null) return;

		this.fhr1Wave = fhr1Wave;
		this.fhr2Wave = fhr2Wave;
		this.tocoWave = tocoWave;
		this.afmWave = afmWave;
	}
}
