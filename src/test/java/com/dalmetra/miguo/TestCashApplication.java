package com.dalmetra.miguo;

import com.dalmetra.miguo.application.CashApplication;
import com.dalmetra.miguo.task.TaskStarter;
import com.dalmetra.miguo.util.DeviceInfo;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * The application Robolectric creates: CashApplication as its onCreate leaves it after the device
 * check (device id, instance, channel, TaskStarter), with the stub server standing in for the app's hosts.
 */
public class TestCashApplication extends CashApplication {

    private static StubServer server;

    /** The stub server this JVM's requests reach, started with the first application. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start().useAsProxy();
        }
        return server;
    }

    @Override
    public void onCreate() {
        server();
        setDeviceId(DeviceInfo.getDeviceId(this));
        instance = this;
        setChannel("default");
        try {
            Field field = CashApplication.class.getDeclaredField("taskStarter");
            field.setAccessible(true);
            field.set(this, new TaskStarter());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
