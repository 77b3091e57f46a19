package com.dalmetra.miguo;

import android.content.Context;
import android.os.Parcel;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's /proc under Robolectric: android-processes reports the package set in
 * {@link #foreground} as the app in front (tests use it with
 * {@code @Config(shadows = ShadowAndroidProcesses.class, instrumentedPackages = "com.jaredrummler")}).
 */
@Implements(AndroidProcesses.class)
public class ShadowAndroidProcesses {

    public static volatile String foreground;

    @Implementation
    public static List<AndroidAppProcess> getRunningForegroundApps(Context context) {
        List<AndroidAppProcess> list = new ArrayList<AndroidAppProcess>();
        if (foreground != null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeString(foreground);
            parcel.writeInt(4242);
            parcel.writeByte((byte) 1);
            parcel.writeInt(10042);
            parcel.setDataPosition(0);
            list.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        return list;
    }
}
