package com.jallemex.Muzzik.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.jallemex.Muzzik.IM.util.RongyunTokenChecker;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.IM.activity.PrivateChatActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import config.cfg_key;
import profile.IMProfile;
import service.BackgroundService;
import testsupport.AppHost;

/** J23: private chat through the Rong IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    AppHost host;
    Map<String, Object> ann, bob;

    @Before
    public void setUp() {
        host = new AppHost();
        ann = host.user("13800000001", "pw123456", "ann");
        bob = host.user("13800000002", "pw123456", "bob");
        host.signIn(ann);
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
        host.runServices();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    static View rowWithText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    static void dump(View v, String ind) {
        System.out.println("V " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v instanceof android.widget.AdapterView ? " count=" + ((android.widget.AdapterView<?>) v).getCount() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void textReachesTheOtherUser() {
        assertTrue(AppHost.runUntil(() -> host.server.store.imTokenOfUser.containsKey(ann.get("_id")), 10));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra(cfg_key.IM.TARGET_ID, (String) bob.get("_id"));
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, i).setup().get();
        AppHost.runUntil(() -> false, 2);
        ((EditText) chat.findViewById(R.id.et_speakwords)).setText("hello bob");
        chat.findViewById(R.id.done_area).performClick();
        assertTrue(AppHost.runUntil(() -> host.server.store.imMessages.stream().anyMatch(m -> String.valueOf(m.get("content")).contains("hello bob")), 10));
        System.out.println("IMMSG " + host.server.store.imMessages);
        AppHost.runUntil(() -> false, 2);
        System.out.println("DATA " + chat.getData());
        dump(chat.getWindow().getDecorView(), "");
        assertTrue(AppHost.runUntil(() -> rowWithText(chat.getWindow().getDecorView(), "hello bob") != null, 5));
        chat.finish();
        // bob signs in on this phone and connects; ann's text arrives
        host.signIn(bob);
        new RongyunTokenChecker(RuntimeEnvironment.getApplication(), BackgroundService.message_queue).run();
        assertTrue(AppHost.runUntil(() -> host.server.store.imTokenOfUser.containsKey(bob.get("_id")), 10));
        AppHost.runUntil(() -> false, 3);
        Intent j = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class).putExtra(cfg_key.IM.TARGET_ID, (String) ann.get("_id"));
        PrivateChatActivity chat2 = Robolectric.buildActivity(PrivateChatActivity.class, j).setup().get();
        assertTrue(AppHost.runUntil(() -> rowWithText(chat2.getWindow().getDecorView(), "hello bob") != null, 5));
    }
}
