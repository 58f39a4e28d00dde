package com.lorvator.client.host;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.lorvator.client.LorvatorApplication;
import com.lorvator.client.metrics.MetricManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The host's part: each test's app starts as in a new process on Android's VM, where no default
 * EventBus has been installed yet (LorvatorApplication installs it once per process), nor the
 * database opened (LorvatorApplication keeps its session in static fields), nor a local
 * broadcast receiver registered (the manager is a static instance), nor Facebook's current token
 * and profile known (the SDK keeps them in static managers), nor the SDK initialised for this
 * app (it keeps the app it was first given and writes its events to that app's files), nor any
 * app event queued (a static collection), nor the metrics manager made (a static instance), and
 * where Retrofit, which knows the VM by name, hands its callbacks to the main thread.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
            for (Class<?> manager : new Class<?>[] {Class.forName("com.facebook.AccessTokenManager"), Class.forName("com.facebook.ProfileManager")}) {
                Field instance = manager.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field facebookSdkInitialized = FacebookSdk.class.getDeclaredField("sdkInitialized");
            facebookSdkInitialized.setAccessible(true);
            facebookSdkInitialized.set(null, false);
            Field appEvents = Class.forName("com.facebook.appevents.AppEventQueue").getDeclaredField("appEventCollection");
            appEvents.setAccessible(true);
            Constructor<?> noEvents = Class.forName("com.facebook.appevents.AppEventCollection").getDeclaredConstructor();
            noEvents.setAccessible(true);
            appEvents.set(null, noEvents.newInstance());
            Field metrics = MetricManager.class.getDeclaredField("_instance");
            metrics.setAccessible(true);
            metrics.set(null, null);
            for (String name : new String[] {"daoSession", "daoMaster", "db", "helper"}) {
                Field field = LorvatorApplication.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
