package com.zenrira.warrior.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.imsdk.v2.ImService;
import com.zenrira.warrior.im.base.IMKitCallback;
import com.zenrira.warrior.report.enclosure.ReportManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendStandIn;
import testsupport.Wait;

/** A room made as BsyRoomActivity makes it, on the stand-ins, with every handler event recorded. */
public class RoomFixture {
    public final BackendStandIn backend;
    public final RoomEnterParams.Builder params = new RoomEnterParams.Builder();
    public final BSYRoomSdk room;
    /** Each event: its handler method's name, then its arguments. */
    public final List<Object[]> events = new CopyOnWriteArrayList<>();

    public RoomFixture(String liveId, String enterCode) throws Exception {
        ImService.reset();
        ReportManager.getInstance().clearToken(null);
        backend = BackendStandIn.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        params.setRoomParams(liveId, enterCode).setUserId("user-1").setNickname("Ann").setTenantId("7");
        room = BSYRoomSdk.createInstance(RuntimeEnvironment.getApplication(), params.build());
        room.addHandler((BSYRoomEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BSYRoomEventHandler.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return "recorder";
                    }
                    Object[] event = new Object[args == null ? 1 : args.length + 1];
                    event[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, event, 1, args.length);
                    }
                    events.add(event);
                    return null;
                }));
    }

    /** Keeps what a room call answered. */
    public static class Result<T> implements BSYRoomSdk.OnCallback<T>, IMKitCallback<T> {
        public T data;
        public Object error;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            error = error == null ? "" : error;
        }

        @Override
        public void onFailed(Throwable e) {
            error = e;
        }

        @Override
        public void onError(String module, int code, String desc) {
            error = code + " " + desc;
        }

        /** Waits for an answer and returns the data (null after a failure). */
        public T await() {
            Wait.until(() -> error != null);
            return data;
        }
    }

    /** The arguments of the latest event of that name, or null. */
    public Object[] last(String name) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i)[0].equals(name)) {
                return Arrays.copyOfRange(events.get(i), 1, events.get(i).length);
            }
        }
        return null;
    }

    /** The arguments of every event of that name, in order. */
    public List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals(name)) {
                found.add(Arrays.copyOfRange(event, 1, event.length));
            }
        }
        return found;
    }

    /** Waits for an event of that name with these first arguments and returns all its arguments. */
    public Object[] await(String name, Object... first) {
        Object[][] found = new Object[1][];
        Wait.until(() -> {
            for (Object[] event : events) {
                if (event[0].equals(name) && event.length > first.length
                        && Arrays.equals(Arrays.copyOfRange(event, 1, first.length + 1), first)) {
                    found[0] = Arrays.copyOfRange(event, 1, event.length);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public RoomFixture enter() {
        room.enterRoom();
        await("onEnterRoomSuccess");
        return this;
    }

    /** Waits for the report stand-in to receive an event of that name (the report queue ticks every 200 ms). */
    public void awaitReport(String event) {
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return backend.reports.events().toString().contains(event);
        });
    }

    public void close() {
        room.exitRoom();
        backend.stop();
    }
}
