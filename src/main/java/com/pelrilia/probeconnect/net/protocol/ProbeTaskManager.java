/*
 * Registry of pending control commands keyed by command ID, shared through one global instance.
 * Each added task gets its own ProbeAskThread, events are routed to it by ID, and removal stops
 * that thread. The manager's own lock guards the list.
 */
package com.pelrilia.probeconnect.net.protocol;

import com.pelrilia.probeconnect.net.EDeviceType;

import java.util.ArrayList;

/**
 * 探头协议控制命令同步任务管理器
 * 
 */
public final class ProbeTaskManager {
	/** 全局实例对象 */
	private static ProbeTaskManager instance = new ProbeTaskManager();
	/** 同步任务列表 */
	private ArrayList<ProbeTask> taskList = new ArrayList<>();

	/**
	 * 外部获取全局实例
	 * 
	 * @return 全局实例对象
	 */
	public static ProbeTaskManager getInstance() {
		return instance;
	}

	/**
	 * 添加探头任务
	 * 
	 * @param task 探头任务对象
	 */
	public final void addTask(ProbeTask task) {
		// The worker is created and started here; callers supply only the task fields.
		task.worker = new ProbeAskThread(task);
		task.worker.start();
		synchronized (this) {
			taskList.add(task);
		}
	}

	/**
	 * 探头事件传送到处理任务
	 * 
	 * @param event 事件
	 * @param cmdId 命令ID
	 */
	public final void postEvent(int event, short cmdId) {
		// An ID with no pending task, such as a late reply after removal, is ignored.
		ProbeTask task = findTask(cmdId);
		if (task == null) {
			return;
		}
		task.worker.postEvent(event, cmdId);
	}

	/**
	 * 删除探头任务
	 * 
	 * @param cmdId 命令ID
	 */
	public final void removeTask(short cmdId) {
		synchronized (this) {
			for (int i = 0; i < taskList.size(); i++) {
				// A matching worker is flagged stopped and interrupted before its entry is
				// removed.
				if (taskList.get(i).cmdId == cmdId) {
					ProbeAskThread worker = taskList.get(i).worker;
					worker.stopped = true;
					worker.interrupt();
					taskList.remove(i);
				}
			}
		}
	}

	/**
	 * 根据命令ID查找任务
	 * 
	 * @param cmdId 命令ID
	 * @return 探头任务
	 */
	private ProbeTask findTask(short cmdId) {
		synchronized (this) {
			for (int i = 0; i < taskList.size(); i++) {
				if (taskList.get(i).cmdId == cmdId) {
					return taskList.get(i);
				}
			}
			return null;
		}
	}

	/**
	 * 控制命令同步任务类
	 * 
	 */
	public final static class ProbeTask {
		/** 命令ID */
		public short cmdId = 0;

		/** 设备类型 */
		public EDeviceType deviceType;
		/** 帧类型 */
		public short frameType = 0;

		/** 发送数据 */
		public byte[] data = null;

		/** 超时时间 */
		public int timeout;
		/** 任务线程对象 */
		public ProbeAskThread worker = null;
	}
}
