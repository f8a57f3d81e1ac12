package com.valdeza.ehealth.event;

import com.tencent.TIMGroupEventListener;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;

import java.util.Observable;

/**
 * Observable for IM group changes (not an EventBus event). Observers receive a NotifyCmd; for DEL
 * its data is the identify (peer) of the group conversation that is gone. It is the IM group event
 * listener (set at IM login): the logged-in user quitting or being removed from a group is a DEL.
 */
public class GroupEvent extends Observable implements TIMGroupEventListener {

    public enum NotifyType {
        DEL
    }

    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        public NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private static final GroupEvent INSTANCE = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return INSTANCE;
    }

    public void onGroupDelete(String identify) {
        setChanged();
        notifyObservers(new NotifyCmd(NotifyType.DEL, identify));
    }

    @Override
    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
        if ((elem.getTipsType() == TIMGroupTipsType.Quit || elem.getTipsType() == TIMGroupTipsType.Kick)
                && elem.getUserList().contains(TIMManager.getInstance().getLoginUser())) {
            onGroupDelete(elem.getGroupId());
        }
    }
}
