package com.valdeza.ehealth.event;

/**
 * Local EventBus message asking the main screens to switch or badge a tab. type says what to do
 * (1024 = conversation badge, 1025 = health tab, anything else = news tab); tabId carries the
 * unread count for 1024 or the news tab to open; groupType tells the doctor shell which
 * conversation tab the badge belongs to.
 */
public class TabChangeEvent extends BaseEvent {
    public int type;
    public long groupType;

    public TabChangeEvent(int type) {
        this.type = type;
    }

    public TabChangeEvent(long tabId) {
        this.tabId = tabId;
    }
}
