/*
 * Exercises the mine tab of MainActivity for logged-out and logged-in users, logout, account
 * deletion and copying the support contact. Each test first starts TestServer and stores
 * "isfirstu" = "0" so no consent dialog covers the tab. loggedIn builds login state by calling the
 * server's c=User&a=login and writing the same SPUtils keys the app later reads. Outcomes that
 * depend on a server reply are awaited with TestServer.waitFor before asserting.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alverex.chicun.view.ui.LoginNewActivity;
import com.alverex.chicun.view.ui.MyOrderOneActivity;
import com.alverex.chicun.view.ui.QuestionActivity;
import com.common.util.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * The Robolectric application, used as the context for every SPUtils read and write in these
     * tests.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "isfirstu", "0");
    }

    /** Logs a user in on the stub server and stores what LoginNewActivity stores; returns the token. */
    static String loggedIn(Context context, String openId) throws Exception {
        // The login reply's "data" object supplies uid and token; nickname is fixed to "Nick" and
        // avatar is sent empty.
        JSONObject data = new JSONObject(TestServer.post("c=User&a=login",
                "openid=" + openId + "&type=wx&nickname=Nick&avatar=")).getJSONObject("data");
        SPUtils.put(context, "openId", openId);
        SPUtils.put(context, "nickname", "Nick");
        SPUtils.put(context, "av", "");
        SPUtils.put(context, "login_type", "wx");
        // user_id and token come from the server, so later requests from the app carry a token it
        // knows.
        SPUtils.put(context, "user_id", data.getString("uid"));
        SPUtils.put(context, "token", data.getString("token"));
        // Returned so tests can compare it with what stays stored and reuse it in direct server
        // calls.
        return data.getString("token");
    }

    /**
     * Starts MainActivity and switches to the mine tab through its bottom-bar button.
     */
    private MainActivity mineTab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestServer.click(activity, R.id.rg_service);
        return activity;
    }

    @Test
    public void loggedOutTheButtonsHide() {
        MainActivity activity = mineTab();
        // With no token stored, opening the tab shows a toast and hides both the logout and delete
        // buttons. The order entry then leads to the login screen instead.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
        TestServer.click(activity, R.id.txt_order_two);
        assertEquals(LoginNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInShowsTheProfileAndLogoutClearsTheToken() throws Exception {
        loggedIn(app, "mine-1");
        MainActivity activity = mineTab();
        assertEquals("Nick", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_del).getVisibility());

        TestServer.click(activity, R.id.txt_order_two);
        Intent orders = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrderOneActivity.class.getName(), orders.getComponent().getClassName());
        // The picture-orders entry passes its title and type 3 as extras.
        assertEquals("图片订单", orders.getStringExtra("title"));
        assertEquals(3, orders.getIntExtra("type", 0));
        TestServer.click(activity, R.id.ll_ques);
        assertEquals(QuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TestServer.click(activity, R.id.btn_exit);
        // Logout clears only the token, and the "x" fallback proves it is now the empty string
        // rather than absent. openId stays, and both buttons hide again without reopening the tab.
        assertEquals("", SPUtils.get(app, "token", "x"));
        assertEquals("mine-1", SPUtils.get(app, "openId", ""));
        assertEquals(LoginNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_exit).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
    }

    @Test
    public void deletingTheAccountAsksThenDeletesItOnTheServer() throws Exception {
        String token = loggedIn(app, "mine-2");
        final MainActivity activity = mineTab();
        TestServer.click(activity, R.id.btn_del);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling closes the confirm dialog and leaves the stored token untouched.
        MainActivityTest.click(dialog, "取消");
        assertTrue(!dialog.isShowing());
        assertEquals(token, SPUtils.get(app, "token", ""));

        TestServer.click(activity, R.id.btn_del);
        MainActivityTest.click(ShadowDialog.getLatestDialog(), "确定");
        // Deletion finishes only after the server replies, so the test waits for the token to turn
        // empty before checking the other login keys.
        TestServer.waitFor(() -> "".equals(SPUtils.get(app, "token", "x")));
        for (String key : new String[]{"openId", "nickname", "av", "login_type", "user_id"}) {
            assertEquals(key, "", SPUtils.get(app, key, "x"));
        }
        assertEquals(LoginNewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Calling delAccount again with the old token gets the not-found message, which proves the
        // server removed the account.
        assertEquals("用户不存在", new JSONObject(TestServer.post("c=User&a=delAccount", "token=" + token)).getString("msg"));
    }

    @Test
    public void anUnknownTokenKeepsEverythingAndShowsTheServersMessage() throws Exception {
        loggedIn(app, "mine-3");
        // The server rejects a token it does not know. Its message is then shown as a toast, and
        // no local login data is cleared.
        SPUtils.put(app, "token", "unknown");
        MainActivity activity = mineTab();
        TestServer.click(activity, R.id.btn_del);
        MainActivityTest.click(ShadowDialog.getLatestDialog(), "确定");
        TestServer.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unknown", SPUtils.get(app, "token", ""));
        assertEquals("mine-3", SPUtils.get(app, "openId", ""));
    }

    @Test
    public void theSupportContactComesFromTheServerAndIsCopied() throws Exception {
        MainActivity activity = mineTab();
        final TextView kf = activity.findViewById(R.id.kf);
        // The contact text is filled in from a server reply, so the test waits for it to become
        // non-empty.
        TestServer.waitFor(() -> kf.getText().length() > 0);
        assertEquals("chicun_kf", kf.getText().toString());
        TestServer.click(activity, R.id.copy_wx);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the same contact text on the clipboard as the first item of the primary
        // clip.
        assertEquals("chicun_kf", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信客服号", ShadowToast.getTextOfLatestToast());
    }
}
