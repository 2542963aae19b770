/*
 * Timeout timer for one blocking control command; on expiry it marks itself cancelled and posts
 * ASK_TIMEOUT for its command ID to the task manager.
 */
package com.pelrilia.probeconnect.net.protocol;

import com.pelrilia.probeconnect.net.AskTask;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder.AskState;

/**
 * 阻塞式控制命令同步超时任务
 * 
 */
final class AskTimeoutTask extends AskTask {
	/** 命令ID */
	short cmdId = 0;

	public AskTimeoutTask(short cmdId) {
		this.cmdId = cmdId;
	}

	/** 任务定时器超时处理 */
	@Override
	public final void onTimeout() {
		this.cancelled = true;
		ProbeTaskManager.getInstance().postEvent(AskState.ASK_TIMEOUT, cmdId);
	}
}
