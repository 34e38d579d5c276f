package com.aldelin.mobilelibrary.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件管理，委托给默认的 {@link EventBus}
 */
public class EventManager {

	private static EventManager instance;

	private EventManager() {
	}

	/**
	 * Created lazily under the class lock; it holds no state, and every call goes to the default
	 * EventBus.
	 */
	public static synchronized EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	/**
	 * The subscriber needs at least one {@code @Subscribe} method, or EventBus throws.
	 */
	public void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}
}
