/*
 * Exercises ChatRoomSession on top of IMKit and the in-process ImService, which every setUp resets
 * before IMKit is initialised. The SessionListener is a dynamic proxy that records each call. On
 * onKickClient or onForceOffline it releases the session from inside the callback. Probe listeners
 * registered straight on IMKit show whether the kit keeps dispatching to its other listeners after
 * such a release. One test re-enters after a release and sends a chat line; the other covers three
 * kinds of kick: a KICK_CLIENT custom message, removal from the group, and forced offline.
 */
package com.zenrira.warrior.live.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.v2.ImService;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.zenrira.warrior.core.BSYSdk;
import com.zenrira.warrior.im.IMKit;
import com.zenrira.warrior.im.MessageInfo;
import com.zenrira.warrior.im.base.IMKitCallback;
import com.zenrira.warrior.live.usecase.LiveApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.ImConnectionListener;
import listener.ImGroupListener;
import listener.ImMessageListener;
import live.info.IMGroupInfo;
import live.info.Role;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomSessionTest {

    private static final String GROUP = "group-1001";
    private static final String ME = "5001";

    /** The SessionListener's calls, as "name" followed by the arguments. */
    private final List<List<Object>> calls = new ArrayList<>();
    /** Leaves the room on a kick, as the room does. */
    private ChatRoomSession session;
    /**
     * Strings added by the probe listeners below, one per event they saw.
     */
    private final List<Object> probeEvents = new ArrayList<>();
    private final ImConnectionListener probeConnect = new ImConnectionListener() {
        @Override
        public void onForceOffline() {
            probeEvents.add("offline");
        }
    };
    private final ImGroupListener probeGroup = new ImGroupListener() {
        @Override
        public void onMemberKicked(String groupId, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
            probeEvents.add("kicked");
        }
    };
    private final ImMessageListener probeMessage = new ImMessageListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            probeEvents.add("message");
        }
    };

    @Before
    public void setUp() {
        ImService.reset();
        IMKit.init(BSYSdk.getContext(), LiveApiConfig.getImAppId(), true);
    }

    @After
    public void tearDown() {
        IMKit.destroy();
    }

    /**
     * Each call is stored as its method name followed by its arguments, so index 1 of a recorded
     * call is the first argument.
     */
    private ChatRoomSession.SessionListener recorder() {
        return (ChatRoomSession.SessionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ChatRoomSession.SessionListener.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        call.addAll(Arrays.asList(args));
                    }
                    calls.add(call);
                    // Releasing here means the session leaves while IMKit is still delivering the
                    // same event; the probes then show whether delivery went on to the other
                    // listeners.
                    if (method.getName().equals("onKickClient") || method.getName().equals("onForceOffline")) {
                        session.release();
                    }
                    return null;
                });
    }

    /**
     * Blocks until a call of that name is recorded, then returns the earliest one; older calls of
     * the same name are returned first unless calls is cleared.
     */
    private List<Object> call(String name) {
        Wait.until(() -> calls.stream().anyMatch(c -> c.get(0).equals(name)));
        return calls.stream().filter(c -> c.get(0).equals(name)).findFirst().get();
    }

    private void enter() {
        // A fresh session each time; the recorder reads the session field when called, so its
        // release reaches the latest session.
        session = new ChatRoomSession(recorder());
        boolean[] entered = new boolean[1];
        session.enter(ME, "Ann", "http://127.0.0.1/ann.png", "1001", null,
                new IMGroupInfo(GROUP, "sig-5001", Arrays.asList(new Role("t1", "bsy-teacher-1", 1))),
                new IMKitCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        entered[0] = true;
                    }

                    // A failed entry leaves the flag false, so the wait below never completes
                    // through this path.
                    @Override
                    public void onError(String context, int errorCode, String errorMsg) {
                    }
                });
        Wait.until(() -> entered[0]);
    }

    @Test
    public void entersAgainAfterLeavingAndSendsAChatLineWithoutEcho() {
        enter();
        // Releasing and entering again checks that a session can join the same group twice in one
        // kit lifetime.
        session.release();
        enter();
        List<MessageInfo> sent = new ArrayList<>();
        MessageInfo info = session.sendMessage("hello", "extra", new IMKitCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo result) {
                sent.add(result);
            }

            @Override
            public void onError(String context, int errorCode, String errorMsg) {
            }
        });
        Wait.until(() -> !sent.isEmpty());
        // The stored message is the first one in GROUP since the reset in setUp, so its sequence
        // is expected to be 1.
        V2TIMMessage stored = ImService.groupMessages(GROUP).get(0);
        assertEquals(stored.getMsgID(), info.getId());
        assertEquals(1, info.getSeq());
        // Bounds are in seconds since the epoch; a millisecond timestamp such as 1_700_000_000_000
        // would fail the upper bound.
        assertTrue(info.getMsgTime() > 1_600_000_000L && info.getMsgTime() < 4_000_000_000L);
        assertEquals("Ann", stored.getNameCard());
        assertEquals("Ann", stored.getNickName());
        // Gives a late echo 100 ms to arrive before the test checks that none reached onMessage.
        Wait.settle(100);
        assertTrue(calls.stream().noneMatch(c -> c.get(0).equals("onMessage")));
    }

    @Test
    public void kicksEndTheSessionWithoutBreakingTheDispatch() {
        // The connection probe is added before entering, and the message probe only after, so each
        // of them sits beside the session's own listeners.
        IMKit.addConnectListener(probeConnect);
        enter();
        IMKit.addMessageListener(probeMessage);
        // KICK_CLIENT aimed at ME with sid 1001, matching the "1001" passed on enter.
        ImService.sendC2CCustom(ME, "administrator", "{\"proto_name\":\"KICK_CLIENT\",\"content\":{\"tim_group_id\":\"" + GROUP + "\",\"client\":\"" + ME + "\",\"sid\":\"1001\"}}");
        assertEquals(ME, call("onKickClient").get(1));
        // The message probe still receives the kick message even though the session was released
        // while that same message was being dispatched.
        Wait.until(() -> probeEvents.contains("message"));

        enter();
        IMKit.addGroupListener(probeGroup);
        // Removing ME from the group is reported to the session as onForceOffline.
        ImService.kickMember(GROUP, ME);
        call("onForceOffline");
        Wait.until(() -> probeEvents.contains("kicked"));

        // Cleared so that the next call lookup cannot match the onForceOffline left by the group
        // kick.
        calls.clear();
        enter();
        ImService.kickOffline(ME);
        call("onForceOffline");
        Wait.until(() -> probeEvents.contains("offline"));
        // A forced offline also logs the kit out, unlike the two kicks before it.
        assertFalse(IMKit.isLoggedIn());
    }
}
