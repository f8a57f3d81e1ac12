// Stand-in for the Tencent IM SDK: the in-process store behind TIMManager, TIMConversation,
// TIMGroupManager and TIMFriendshipManager. Not an SDK class.
//
// One process holds every account, one of them logged in at a time. A message sent to a conversation
// is stored under that conversation (C2C: the pair of accounts; Group: the group id) with its sender,
// time, sequence number and elements, so the other side finds it in its history and unread count when
// it logs in. What each account has read, its drafts and the messages it deleted locally are kept per
// account. Groups keep owner, name, members and each member's receive option; changes to a group are
// written into its conversation as group tips. Client calls answer synchronously on the calling
// thread; messages arriving from elsewhere (TIMManager.deliverMessage, group tips) reach the message
// listeners on the main thread.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every message, group, profile and friendship in the maps of this single object, guarded by
 * its lock, so nothing outlives the process. The service, by contrast, keeps history on its
 * servers across restarts and devices. Group changes and deliveries collect their messages and
 * tips in an Outbox while the lock is held. dispatch hands them to the listeners only after the
 * lock is released.
 */
final class IMStore {
    static final int ERR_IO = 6004;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID = 6017;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_OWNER_CANNOT_QUIT = 10009;
    static final int ERR_NO_GROUP = 10010;
    static final int ERR_GROUP_EXISTS = 10021;

    private static final IMStore INSTANCE = new IMStore();

    static IMStore get() {
        return INSTANCE;
    }

    /** Per-account state: read marks, drafts, locally deleted messages, friends. */
    private static final class UserState {
        final Map<String, Long> readSeq = new HashMap<>();
        final Map<String, TIMMessageDraft> drafts = new HashMap<>();
        final Set<Long> hidden = new HashSet<>();
        final Set<String> friends = new LinkedHashSet<>();
    }

    static final class Member {
        final String id;
        final long joinTime = now();
        TIMGroupReceiveMessageOpt opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;

        Member(String id) {
            this.id = id;
        }
    }

    static final class Group {
        final String id;
        final String type;
        final String owner;
        final long createTime = now();
        String name;
        final Map<String, Member> members = new LinkedHashMap<>();

        Group(String id, String type, String owner, String name) {
            this.id = id;
            this.type = type;
            this.owner = owner;
            this.name = name;
        }
    }

    /** Messages and group tips to hand to the listeners once the store is unlocked. */
    private static final class Outbox {
        final List<TIMMessage> messages = new ArrayList<>();
        final List<TIMGroupTipsElem> tips = new ArrayList<>();
    }

    private String loginUser = "";
    private final Map<String, List<TIMMessage>> messages = new LinkedHashMap<>();
    private final Map<String, UserState> users = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile TIMUserConfig userConfig;
    private volatile TIMOfflinePushListener offlinePushListener;
    private long nextGroupNo = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // ---------------------------------------------------------------- session

    synchronized String loginUser() {
        return loginUser;
    }

    /**
     * Any non-empty identifier logs in, and nothing is checked but emptiness. The service rejects
     * a login whose user signature does not verify; here there is no such check. Logging in as
     * another account simply switches loginUser, and the previous account's state stays stored.
     */
    void login(String identifier, TIMCallBack cb) {
        if (isEmpty(identifier)) {
            fail(cb, ERR_INVALID, "identifier is empty");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
            profileLocked(identifier);
        }
        TIMUserConfig config = userConfig;
        if (config != null && config.connListener != null) {
            config.connListener.onConnected();
        }
        if (cb != null) {
            cb.onSuccess();
        }
        if (config != null && config.refreshListener != null) {
            config.refreshListener.onRefresh();
            config.refreshListener.onRefreshConversation(conversations());
        }
    }

    void logout(TIMCallBack cb) {
        synchronized (this) {
            loginUser = "";
        }
        if (cb != null) {
            cb.onSuccess();
        }
    }

    void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- messages

    static String key(TIMConversationType type, String self, String peer) {
        if (type == TIMConversationType.C2C) {
            String a = self == null ? "" : self;
            String b = peer == null ? "" : peer;
            return a.compareTo(b) <= 0 ? "c2c:" + a + "\n" + b : "c2c:" + b + "\n" + a;
        }
        return type + ":" + peer;
    }

    private static String key(TIMMessage msg) {
        return key(msg.convType, msg.sender, msg.receiver);
    }

    private UserState state(String user) {
        UserState s = users.get(user);
        if (s == null) {
            s = new UserState();
            users.put(user, s);
        }
        return s;
    }

    private TIMUserProfile profileLocked(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            profiles.put(id, p);
        }
        return p;
    }

    private boolean isMember(String groupId, String user) {
        Group g = groups.get(groupId);
        return g != null && g.members.containsKey(user);
    }

    /** True if the message belongs to a conversation of this account. */
    private boolean takesPart(String user, TIMMessage msg) {
        if (isEmpty(user)) {
            return false;
        }
        if (msg.convType == TIMConversationType.Group) {
            return isMember(msg.receiver, user);
        }
        return user.equals(msg.sender) || user.equals(msg.receiver);
    }

    /** Checks and stores a message whose sender, type and receiver are set; returns 0 or an error code. */
    private int storeLocked(TIMMessage msg, boolean checkMember) {
        if (msg.convType == TIMConversationType.Group) {
            if (!groups.containsKey(msg.receiver)) {
                return ERR_NO_GROUP;
            }
            if (checkMember && !isMember(msg.receiver, msg.sender)) {
                return ERR_NOT_MEMBER;
            }
        } else if (msg.convType != TIMConversationType.C2C || isEmpty(msg.receiver)) {
            return ERR_INVALID;
        }
        String k = key(msg);
        List<TIMMessage> list = messages.get(k);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(k, list);
        }
        list.remove(msg); // a resend takes a new place at the end
        msg.seq = list.isEmpty() ? 1 : list.get(list.size() - 1).seq + 1;
        msg.timestamp = now();
        msg.status = TIMMessageStatus.SendSucc;
        list.add(msg);
        profileLocked(msg.sender);
        if (msg.convType == TIMConversationType.C2C) {
            profileLocked(msg.receiver);
        }
        return 0;
    }

    /** TIMConversation.sendMessage: the logged-in account sends; the app shows its own message itself. */
    void send(TIMConversationType type, String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code;
        synchronized (this) {
            msg.sender = loginUser;
            msg.convType = type;
            msg.receiver = peer;
            msg.status = TIMMessageStatus.Sending;
            code = isEmpty(loginUser) ? ERR_NOT_LOGGED_IN : storeLocked(msg, true);
            if (code != 0) {
                msg.status = TIMMessageStatus.SendFail;
            }
        }
        if (cb == null) {
            return;
        }
        if (code == 0) {
            cb.onSuccess(msg);
        } else {
            cb.onError(code, describe(code));
        }
    }

    /** A message sent by another party (the server acting for an account); the logged-in account hears of it if it takes part. */
    int deliver(String sender, TIMConversationType type, String peer, TIMMessage msg) {
        if (isEmpty(sender) || msg == null) {
            return ERR_INVALID;
        }
        Outbox out = new Outbox();
        int code;
        synchronized (this) {
            msg.sender = sender;
            msg.convType = type;
            msg.receiver = peer;
            code = storeLocked(msg, true);
            if (code == 0 && takesPart(loginUser, msg)) {
                out.messages.add(msg);
            }
        }
        dispatch(out);
        return code;
    }

    private List<TIMMessage> visibleLocked(String user, String key) {
        List<TIMMessage> list = messages.get(key);
        List<TIMMessage> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        Set<Long> hidden = state(user).hidden;
        for (TIMMessage m : list) {
            if (!hidden.contains(m.getMsgUniqueId())) {
                result.add(m);
            }
        }
        return result;
    }

    /** Up to count messages older than last (all if last is null), newest first. */
    void history(TIMConversationType type, String peer, int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<>();
        boolean loggedIn;
        synchronized (this) {
            loggedIn = !isEmpty(loginUser);
            if (loggedIn && (last == null || last.seq > 0)) {
                List<TIMMessage> visible = visibleLocked(loginUser, key(type, loginUser, peer));
                for (int i = visible.size() - 1; i >= 0 && page.size() < count; i--) {
                    TIMMessage m = visible.get(i);
                    if (last == null || m.seq < last.seq) {
                        page.add(m);
                    }
                }
            }
        }
        if (cb == null) {
            return;
        }
        if (loggedIn) {
            cb.onSuccess(page);
        } else {
            cb.onError(ERR_NOT_LOGGED_IN, describe(ERR_NOT_LOGGED_IN));
        }
    }

    synchronized long unread(TIMConversationType type, String peer) {
        if (isEmpty(loginUser)) {
            return 0;
        }
        String k = key(type, loginUser, peer);
        Long read = state(loginUser).readSeq.get(k);
        long readSeq = read == null ? 0 : read;
        long n = 0;
        for (TIMMessage m : visibleLocked(loginUser, k)) {
            if (m.seq > readSeq && !loginUser.equals(m.sender)
                    && !(m.getElementCount() > 0 && m.getElement(0) instanceof TIMGroupTipsElem)) {
                n++;
            }
        }
        return n;
    }

    synchronized void setRead(TIMConversationType type, String peer) {
        if (isEmpty(loginUser)) {
            return;
        }
        String k = key(type, loginUser, peer);
        List<TIMMessage> list = messages.get(k);
        if (list != null && !list.isEmpty()) {
            state(loginUser).readSeq.put(k, list.get(list.size() - 1).seq);
        }
    }

    synchronized TIMMessageDraft draft(TIMConversationType type, String peer) {
        return isEmpty(loginUser) ? null : state(loginUser).drafts.get(key(type, loginUser, peer));
    }

    synchronized void setDraft(TIMConversationType type, String peer, TIMMessageDraft draft) {
        if (isEmpty(loginUser)) {
            return;
        }
        String k = key(type, loginUser, peer);
        if (draft == null) {
            state(loginUser).drafts.remove(k);
        } else {
            draft.setTimestamp(now());
            state(loginUser).drafts.put(k, draft);
        }
    }

    /** The logged-in account's conversations that hold a message it can see, latest first. */
    synchronized List<TIMConversation> conversations() {
        List<TIMConversation> result = new ArrayList<>();
        if (isEmpty(loginUser)) {
            return result;
        }
        final Map<TIMConversation, TIMMessage> latest = new HashMap<>();
        for (Map.Entry<String, List<TIMMessage>> e : messages.entrySet()) {
            if (e.getValue().isEmpty() || !takesPart(loginUser, e.getValue().get(0))) {
                continue;
            }
            List<TIMMessage> visible = visibleLocked(loginUser, e.getKey());
            if (visible.isEmpty()) {
                continue;
            }
            TIMMessage last = visible.get(visible.size() - 1);
            TIMConversation c = new TIMConversation(last.convType, last.peerFor(loginUser));
            result.add(c);
            latest.put(c, last);
        }
        Collections.sort(result, (a, b) -> {
            TIMMessage x = latest.get(a);
            TIMMessage y = latest.get(b);
            return x.timestamp != y.timestamp ? Long.compare(y.timestamp, x.timestamp) : Long.compare(y.getMsgUniqueId(), x.getMsgUniqueId());
        });
        return result;
    }

    synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        if (isEmpty(loginUser) || type == null || peer == null) {
            return false;
        }
        String k = key(type, loginUser, peer);
        UserState s = state(loginUser);
        for (TIMMessage m : visibleLocked(loginUser, k)) {
            s.hidden.add(m.getMsgUniqueId());
        }
        s.drafts.remove(k);
        return true;
    }

    synchronized boolean removeMessage(TIMMessage msg) {
        if (isEmpty(loginUser) || msg.convType == null) {
            return false;
        }
        List<TIMMessage> list = messages.get(key(msg));
        if (list == null || !list.contains(msg)) {
            return false;
        }
        return state(loginUser).hidden.add(msg.getMsgUniqueId());
    }

    synchronized boolean isHidden(TIMMessage msg) {
        return !isEmpty(loginUser) && state(loginUser).hidden.contains(msg.getMsgUniqueId());
    }

    synchronized TIMGroupReceiveMessageOpt recvFlag(TIMMessage msg) {
        if (msg.convType == TIMConversationType.Group) {
            Group g = groups.get(msg.receiver);
            Member m = g == null ? null : g.members.get(loginUser);
            if (m != null) {
                return m.opt;
            }
        }
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    // ---------------------------------------------------------------- groups

    private void tipLocked(Group g, TIMGroupTipsType type, String opUser, List<String> users, boolean loginWasMember, Outbox out) {
        TIMGroupTipsElem elem = new TIMGroupTipsElem(type, g.id, g.name, opUser, users);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        msg.sender = opUser;
        msg.convType = TIMConversationType.Group;
        msg.receiver = g.id;
        storeLocked(msg, false);
        if (loginWasMember || g.members.containsKey(loginUser)) {
            out.messages.add(msg);
            out.tips.add(elem);
        }
    }

    /** Hands messages to the listeners and tips to the group event listener, on the main thread. */
    private void dispatch(final Outbox out) {
        if (out.messages.isEmpty()) {
            return;
        }
        runOnMain(() -> {
            List<TIMMessage> msgs = new ArrayList<>(out.messages);
            for (TIMMessageListener l : listeners) {
                if (l.onNewMessages(msgs)) {
                    break;
                }
            }
            TIMUserConfig config = userConfig;
            if (config != null && config.groupEventListener != null) {
                for (TIMGroupTipsElem tip : out.tips) {
                    config.groupEventListener.onGroupTipsEvent(tip);
                }
            }
        });
    }

    static void runOnMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    /** Owner is the logged-in account; a null id gets one made up. */
    void createGroup(String groupId, String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        Outbox out = new Outbox();
        int code = 0;
        String id = groupId;
        synchronized (this) {
            if (isEmpty(loginUser)) {
                code = ERR_NOT_LOGGED_IN;
            } else {
                if (isEmpty(id)) {
                    do {
                        id = "@TGS#" + (nextGroupNo++);
                    } while (groups.containsKey(id));
                }
                if (groups.containsKey(id)) {
                    code = ERR_GROUP_EXISTS;
                } else {
                    Group g = new Group(id, type, loginUser, name == null ? "" : name);
                    groups.put(id, g);
                    g.members.put(loginUser, new Member(loginUser));
                    if (members != null) {
                        for (String m : members) {
                            if (!isEmpty(m) && !g.members.containsKey(m)) {
                                g.members.put(m, new Member(m));
                                profileLocked(m);
                            }
                        }
                    }
                    tipLocked(g, TIMGroupTipsType.Join, loginUser, new ArrayList<>(g.members.keySet()), true, out);
                }
            }
        }
        dispatch(out);
        if (cb == null) {
            return;
        }
        if (code == 0) {
            cb.onSuccess(id);
        } else {
            cb.onError(code, describe(code));
        }
    }

    /** Checks that the group exists and the logged-in account is in it; returns the group or sets code[0]. */
    private Group memberGroupLocked(String groupId, int[] code) {
        if (isEmpty(loginUser)) {
            code[0] = ERR_NOT_LOGGED_IN;
            return null;
        }
        Group g = groups.get(groupId);
        if (g == null) {
            code[0] = ERR_NO_GROUP;
        } else if (!g.members.containsKey(loginUser)) {
            code[0] = ERR_NOT_MEMBER;
            return null;
        }
        return g;
    }

    void deleteGroup(String groupId, TIMCallBack cb) {
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null) {
                if (!g.owner.equals(loginUser)) {
                    code[0] = ERR_NOT_MEMBER;
                } else {
                    groups.remove(groupId);
                }
            }
        }
        finish(cb, code[0]);
    }

    void quitGroup(String groupId, TIMCallBack cb) {
        Outbox out = new Outbox();
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null) {
                if (g.owner.equals(loginUser)) {
                    code[0] = ERR_OWNER_CANNOT_QUIT;
                } else {
                    g.members.remove(loginUser);
                    tipLocked(g, TIMGroupTipsType.Quit, loginUser, Collections.singletonList(loginUser), true, out);
                }
            }
        }
        dispatch(out);
        finish(cb, code[0]);
    }

    void addMembers(String groupId, List<String> members, TIMCallBack cb) {
        Outbox out = new Outbox();
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null && members != null) {
                List<String> added = new ArrayList<>();
                for (String m : members) {
                    if (!isEmpty(m) && !g.members.containsKey(m)) {
                        g.members.put(m, new Member(m));
                        profileLocked(m);
                        added.add(m);
                    }
                }
                if (!added.isEmpty()) {
                    tipLocked(g, TIMGroupTipsType.Join, loginUser, added, true, out);
                }
            }
        }
        dispatch(out);
        finish(cb, code[0]);
    }

    void removeMembers(String groupId, List<String> members, TIMCallBack cb) {
        Outbox out = new Outbox();
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null) {
                if (!g.owner.equals(loginUser)) {
                    code[0] = ERR_NOT_MEMBER;
                } else if (members != null) {
                    List<String> removed = new ArrayList<>();
                    for (String m : members) {
                        if (m != null && !m.equals(g.owner) && g.members.remove(m) != null) {
                            removed.add(m);
                        }
                    }
                    if (!removed.isEmpty()) {
                        tipLocked(g, TIMGroupTipsType.Kick, loginUser, removed, true, out);
                    }
                }
            }
        }
        dispatch(out);
        finish(cb, code[0]);
    }

    void renameGroup(String groupId, String name, TIMCallBack cb) {
        Outbox out = new Outbox();
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null) {
                g.name = name == null ? "" : name;
                tipLocked(g, TIMGroupTipsType.ModifyGroupInfo, loginUser, Collections.singletonList(loginUser), true, out);
            }
        }
        dispatch(out);
        finish(cb, code[0]);
    }

    void setReceiveOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null && opt != null) {
                g.members.get(loginUser).opt = opt;
            }
        }
        finish(cb, code[0]);
    }

    void groupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        List<TIMGroupBaseInfo> result = new ArrayList<>();
        boolean loggedIn;
        synchronized (this) {
            loggedIn = !isEmpty(loginUser);
            for (Group g : groups.values()) {
                if (g.members.containsKey(loginUser)) {
                    result.add(new TIMGroupBaseInfo(g.id, g.name, g.type));
                }
            }
        }
        answer(cb, loggedIn ? 0 : ERR_NOT_LOGGED_IN, result);
    }

    void details(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> result = new ArrayList<>();
        int[] code = {0};
        synchronized (this) {
            if (groupIds != null) {
                for (String id : groupIds) {
                    Group g = memberGroupLocked(id, code);
                    if (g == null || code[0] != 0) {
                        break;
                    }
                    result.add(new TIMGroupDetailInfo(g.id, g.name, g.type, g.owner, g.createTime, g.members.size()));
                }
            }
        }
        answer(cb, code[0], result);
    }

    void members(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> result = new ArrayList<>();
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null && code[0] == 0) {
                for (Member m : g.members.values()) {
                    result.add(new TIMGroupMemberInfo(m.id, m.joinTime));
                }
            }
        }
        answer(cb, code[0], result);
    }

    void selfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        TIMGroupSelfInfo result = null;
        int[] code = {0};
        synchronized (this) {
            Group g = memberGroupLocked(groupId, code);
            if (g != null && code[0] == 0) {
                Member m = g.members.get(loginUser);
                result = new TIMGroupSelfInfo(m.id, m.joinTime, m.opt);
            }
        }
        answer(cb, code[0], result);
    }

    // ---------------------------------------------------------------- profiles and friends

    void profiles(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = new ArrayList<>();
        synchronized (this) {
            if (ids != null) {
                for (String id : ids) {
                    if (!isEmpty(id)) {
                        result.add(profileLocked(id));
                    }
                }
            }
        }
        answer(cb, 0, result);
    }

    void selfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        TIMUserProfile p;
        synchronized (this) {
            p = isEmpty(loginUser) ? null : profileLocked(loginUser);
        }
        answer(cb, p == null ? ERR_NOT_LOGGED_IN : 0, p);
    }

    void setNickName(String nick, TIMCallBack cb) {
        int code = 0;
        synchronized (this) {
            if (isEmpty(loginUser)) {
                code = ERR_NOT_LOGGED_IN;
            } else {
                profileLocked(loginUser).nickName = nick == null ? "" : nick;
            }
        }
        finish(cb, code);
    }

    void setFaceUrl(String url, TIMCallBack cb) {
        int code = 0;
        synchronized (this) {
            if (isEmpty(loginUser)) {
                code = ERR_NOT_LOGGED_IN;
            } else {
                profileLocked(loginUser).faceUrl = url == null ? "" : url;
            }
        }
        finish(cb, code);
    }

    /** Friendship goes both ways. */
    void addFriend(String id, TIMCallBack cb) {
        int code = 0;
        synchronized (this) {
            if (isEmpty(loginUser)) {
                code = ERR_NOT_LOGGED_IN;
            } else if (isEmpty(id) || id.equals(loginUser)) {
                code = ERR_INVALID;
            } else {
                // The friendship takes effect at once on both sides, with no request or approval
                // step. On the service, an account can require that it confirm an add-friend
                // request first.
                profileLocked(id);
                state(loginUser).friends.add(id);
                state(id).friends.add(loginUser);
            }
        }
        finish(cb, code);
    }

    void friends(TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> result = new ArrayList<>();
        boolean loggedIn;
        synchronized (this) {
            loggedIn = !isEmpty(loginUser);
            if (loggedIn) {
                for (String id : state(loginUser).friends) {
                    result.add(profileLocked(id));
                }
            }
        }
        answer(cb, loggedIn ? 0 : ERR_NOT_LOGGED_IN, result);
    }

    // ---------------------------------------------------------------- helpers

    static String describe(int code) {
        switch (code) {
            case ERR_IO:
                return "file not readable";
            case ERR_NOT_LOGGED_IN:
                return "not logged in";
            case ERR_NOT_MEMBER:
                return "no permission: not a member or not the owner";
            case ERR_OWNER_CANNOT_QUIT:
                return "the owner cannot quit the group";
            case ERR_NO_GROUP:
                return "group does not exist";
            case ERR_GROUP_EXISTS:
                return "group id already in use";
            default:
                return "invalid parameters";
        }
    }

    static void fail(TIMCallBack cb, int code, String desc) {
        if (cb != null) {
            cb.onError(code, desc);
        }
    }

    static void finish(TIMCallBack cb, int code) {
        if (cb == null) {
            return;
        }
        if (code == 0) {
            cb.onSuccess();
        } else {
            cb.onError(code, describe(code));
        }
    }

    static <T> void answer(TIMValueCallBack<T> cb, int code, T value) {
        if (cb == null) {
            return;
        }
        if (code == 0) {
            cb.onSuccess(value);
        } else {
            cb.onError(code, describe(code));
        }
    }

    /** The bytes held in memory, or else those of the file at path. */
    static void readBytes(byte[] data, String path, TIMValueCallBack<byte[]> cb) {
        if (cb == null) {
            return;
        }
        if (data != null) {
            cb.onSuccess(data);
            return;
        }
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path == null ? "" : path).toPath());
        } catch (IOException | RuntimeException e) {
            cb.onError(ERR_IO, describe(ERR_IO) + ": " + path);
            return;
        }
        cb.onSuccess(bytes);
    }
}
