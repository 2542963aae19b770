/*
 * Worker thread for one blocking control command: it sleeps on a ConditionVariable until
 * ProbeTaskManager posts an event, then handles it under the object's lock. SEND starts a timeout
 * timer. ASK_SUCCESS ends the task and, for a window-US-source command, sends a follow-up TOCO
 * baseline or FHR audio-enable packet. ASK_FAIL and ASK_TIMEOUT end the task and resend the
 * original packet while the device is connected. Only one event is held at a time, so two posts
 * before the thread wakes leave only the later one.
 */
package com.pelrilia.probeconnect.net.protocol;

import android.os.ConditionVariable;

import com.pelrilia.probeconnect.MonitorConfig;
import com.pelrilia.probeconnect.init.PregSetting;
import com.pelrilia.probeconnect.net.DeviceManager;
import com.pelrilia.probeconnect.net.DeviceSender;
import com.pelrilia.probeconnect.net.EDeviceType;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder;
import com.pelrilia.probeconnect.net.protocol.fts6Probe.ProbePacketBuilder.AskState;

/**
 * 阻塞式控制命令同步任务线程
 * 
 */
final class ProbeAskThread extends Thread {
	/*-------------------------------------
	 * 成员变量
	 *-------------------------------------*/
	/** 线程停止标志 */
	boolean stopped = false;
	/** 状态事件 */
	private int event = AskState.NONE;
	/** 命令ID */
	private short cmdId = 0;

	/** 任务对象 */
	ProbeTaskManager.ProbeTask task = null;
	/** 超时任务对象 */
	AskTimeoutTask timeoutTask = null;
	/** 等待事件对象 */
	private ConditionVariable condition = new ConditionVariable();
	
	/**
	 * 构造函数
	 * 
	 * @param task 任务对象
	 */
	public ProbeAskThread(ProbeTaskManager.ProbeTask task) {
		this.task = task;
	}
	
	/**
	 * 传递转态事件
	 * 
	 * @param event 事件
	 * @param cmdId 命令ID
	 */
	public final void postEvent(int event, short cmdId) {
		// 传递事件
		synchronized (this) {
			// Overwrites any event not yet handled.
			this.event = event;
			this.cmdId = cmdId;
		}
		// 唤醒阻塞线程
		condition.open();
	}
	
	@Override
	public final void run() {
		while (!stopped) {
			// 针对探头同步通信
			try {
				// 阻塞等待
				condition.block();
				// Closed right after waking so the next loop blocks until another postEvent.
				condition.close();
				
				// 处理事件
				synchronized (this) {
					if (event == AskState.SEND) {
						// 发送数据, 启动定时器
						timeoutTask = new AskTimeoutTask(cmdId);
						timeoutTask.retryCount = 12;
						timeoutTask.intervalMs = 500;
						timeoutTask.sentCount = 0;
						timeoutTask.timer.start();
					}
					else if (event == AskState.ASK_SUCCESS) {
						// 解除通信阻塞 (应答可能先于SEND事件被处理，此时尚无定时器)
						if (timeoutTask != null) timeoutTask.cancelled = true;
						// removeTask also flags and interrupts this thread; the follow-up send
						// below still runs in this pass before the loop exits.
						this.stopped = true;
						ProbeTaskManager.getInstance().removeTask(cmdId);
						if (task.frameType == ProbePacketBuilder.SET_WINDOW_USSOURCE_CMD) {
							byte value = 0;
							if (task.deviceType == EDeviceType.TOCO) {
								// The TOCO follow-up carries the configured baseline narrowed to a
								// byte.
								value = (byte) MonitorConfig.baseLine;
								short cid = ProbePacketBuilder.MakeCmdID();
	                            byte[] data = ProbePacketBuilder.MakeTocoBaseLinePacket((short)1, value, cid);
	                            DeviceSender s = DeviceManager.getInstance().getSender(EDeviceType.TOCO);
	                            if (s != null) {
	                                s.send(data, EDeviceType.TOCO, ProbePacketBuilder.SET_TOCO_BASE_LINE_CMD, cid);
	                            }
							}
							else {
								// && binds tighter than ||, so value is 1 for US_1 with US1_PLAY
								// or US_2 with US2_PLAY, and 0 otherwise.
								if (task.deviceType == EDeviceType.US_1 && (PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.US1_PLAY) 
										|| task.deviceType == EDeviceType.US_2 && PregSetting.getInstance().getAudioSwitch() == PregSetting.EAudioSwitch.US2_PLAY) {
									value = 1;
								}
								short cid = ProbePacketBuilder.MakeCmdID();
	                            byte[] data = ProbePacketBuilder.MakeFhrAudioEnablePacket((short)1, value, cid);
	                            DeviceSender s = DeviceManager.getInstance().getSender(task.deviceType);
	                            if (s != null) {
	                                s.send(data, task.deviceType, ProbePacketBuilder.SET_FHR_AUDIO_ENABLE_CMD, cid);
	                            }
							}
						}
					}
					else if (event == AskState.ASK_FAIL) {
						finishTask(cmdId);
					}
					else if (event == AskState.ASK_TIMEOUT) {
						finishTask(cmdId);
					}
				}
			}
			catch (Exception ex) {
			}
		}
	}
	
	/** 结束任务，设备仍连接时重新发送命令 */
	private void finishTask(short cmdId) {
		// The timer is cancelled and the task removed first, so the resend with the original
		// command ID and frame type is not tracked by this thread.
		if (timeoutTask != null) timeoutTask.cancelled = true;
		this.stopped = true;
		ProbeTaskManager.getInstance().removeTask(cmdId);
		if (DeviceManager.getInstance().isConnected(task.deviceType)) {
            DeviceSender sender = DeviceManager.getInstance().getSender(task.deviceType);
            if (sender != null) {
                sender.send(task.data, task.deviceType, task.frameType, task.cmdId);
            }
        }
	}
}
