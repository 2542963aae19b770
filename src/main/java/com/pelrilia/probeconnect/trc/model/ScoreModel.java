package com.pelrilia.probeconnect.trc.model;

/**
 * One score of a record: the channel it scores (type), the score's diagnostics and its
 * conclusion (content).
 */
public final class ScoreModel {
	public int type;
	public String score;
	public String content;

	public ScoreModel(int type, String score, String content) {
		this.type = type;
		this.score = score;
		this.content = content;
	}
}
