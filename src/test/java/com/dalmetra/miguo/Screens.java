package com.dalmetra.miguo;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmetra.miguo.activity.LoginActivityTest;
import com.tencent.tauth.Tencent;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user new to the server and taps through its screens. */
public final class Screens {

    private Screens() {
    }

    /** Signs in from the start as a new user (the stub server forgets the QQ account's user). */
    public static MainActivity signInAsNewUser() {
        return signInAsNewUser(null);
    }

    /** The same for a new user whose phone the server has already bound (when not null). */
    public static MainActivity signInAsNewUser(String phone) {
        State state = TestCashApplication.server().state;
        state.users.values().removeIf(u -> Tencent.STAND_IN_OPENID.equals(u.openid));
        if (phone != null) {
            state.newUser(Tencent.STAND_IN_OPENID).phone = phone;
        }
        return signIn();
    }

    /** Signs in from the start as the server's user of the QQ account. */
    public static MainActivity signIn() {
        Intent start = shadowOf(LoginActivityTest.signIn()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /** Taps a tab of the bottom bar. */
    public static void tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        settle();
    }

    /** Taps a row of a list. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        settle();
    }

    /** The texts of the given view in each row of a list that has one. */
    public static List<String> rowTexts(ListView list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Runs the main looper one second on, so dialog animations end. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
