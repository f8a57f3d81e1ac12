package com.valdeza.ehealth;

import com.valdeza.ehealth.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what the app posts on EventBus (subscribers must be public classes). */
public class EventRecorder {
    public final List<Object> events = new CopyOnWriteArrayList<>();

    public EventRecorder() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(ApiException e) {
        events.add(e);
    }

    /** Waits for an event of this type answering this presenter (any presenter when null) and returns it. */
    public <T extends BaseEvent> T await(Class<T> type, Object presenter) {
        AppTestSupport.waitFor(type.getSimpleName(), () -> find(type, presenter) != null);
        T found = find(type, presenter);
        events.remove(found);
        return found;
    }

    private <T extends BaseEvent> T find(Class<T> type, Object presenter) {
        for (Object e : events) {
            if (type.isInstance(e) && (presenter == null || ((BaseEvent) e).presenter == presenter)) {
                return type.cast(e);
            }
        }
        return null;
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }
}
