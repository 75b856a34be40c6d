/*
 * Drives MainActivity under Robolectric to check the first-start consent dialog, its two article
 * links, the bottom tab bar, the "tabs" launch extra and the notification-permission helpers.
 * Consent is kept in SPUtils under "isfirstu". Agreeing writes "0", and tests read it with "1" as
 * the fallback. Tests that must get past the dialog store "0" before starting the activity. The
 * static find and click helpers search a view tree by its visible text, and the other test classes
 * in this package reuse them.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alverex.chicun.fragment.ui.IndexFragment;
import com.alverex.chicun.fragment.ui.MineFragment;
import com.alverex.chicun.fragment.ui.OrderFragment;
import com.alverex.chicun.view.ui.NewsDetailActivity;
import com.common.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start and consent, tabs, and the notification check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This must match the dialog body text exactly, because find compares the whole text with
     * contentEquals. NetworkTest uses it to locate the same view.
     */
    static final String CONSENT = "欢迎使用本APP！我们非常重视您的隐私和个人信息保护。在您使用之前，请认真阅读《服务条款》及《隐私政策》，您同意并接受全部条款后访客才可开始使用。";

    /**
     * Depth-first pre-order search that returns the first view that is an instance of type, is a
     * TextView and whose full text equals text. Button and other TextView subclasses can match
     * this way; other views never match. Returns null when nothing in the tree matches.
     */
    static <T extends View> T find(View root, Class<T> type, CharSequence text) {
        if (type.isInstance(root) && root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order, so if two views share a label, the one
            // earliest in the tree wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * If no Button with exactly that label exists, find returns null and performClick throws, so a
     * wrong label fails the test at once.
     */
    static void click(Dialog dialog, String text) {
        find(dialog.getWindow().getDecorView(), Button.class, text).performClick();
    }

    @Test
    public void agreeingStoresConsentAndTheNextStartAsksNoMore() {
        // setupActivity runs create, start and resume, so the dialog raised during start-up is
        // already recorded by ShadowDialog.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof IndexFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, "同意并继续");
        assertFalse(dialog.isShowing());
        // "1" is the fallback, so reading "0" proves the agree button wrote the key rather than
        // leaving it absent.
        assertEquals("0", SPUtils.get(activity, "isfirstu", "1"));

        // Clearing the recorded dialog means the null check below proves the second launch showed
        // none.
        ShadowDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void decliningFinishesAndKeepsAsking() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(ShadowDialog.getLatestDialog(), "不同意");
        assertTrue(activity.isFinishing());
        // Declining leaves the key unwritten, so the fallback "1" comes back and the next start
        // asks again.
        assertEquals("1", SPUtils.get(activity, "isfirstu", "1"));
    }

    @Test
    public void theTwoLinksOpenTermsAndPrivacy() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView content = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, CONSENT);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The assertions expect exactly two clickable spans in the consent text, the first
        // covering the terms title.
        assertEquals(2, spans.length);
        assertEquals("《服务条款》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Each link opens NewsDetailActivity with its article id in the "id" extra: "37" for the
        // first span and "42" for the second. NetworkTest follows the same first link to article
        // 37.
        String[] ids = {"37", "42"};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(content);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getStringExtra("id"));
        }
    }

    @Test
    public void theBottomBarSwitchesTabsByHideAndShow() throws Exception {
        TestServer.start();
        // Storing "0" before the launch keeps the consent dialog away, so clicks reach the bottom
        // bar.
        SPUtils.put(RuntimeEnvironment.getApplication(), "isfirstu", "0");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.hb_mall).performClick();
        // Fragment transactions are committed asynchronously. Idling the main looper runs them
        // before the fragments are looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fragments are tagged with their class names. Switching hides the old fragment rather
        // than removing it, so both stay findable.
        Fragment index = activity.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getName());
        Fragment order = activity.getSupportFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        assertTrue(index.isHidden());
        assertTrue(order.isVisible());

        // Visiting the mine tab first makes three fragments exist, so returning to index must hide
        // both of the others.
        activity.findViewById(R.id.rg_service).performClick();
        activity.findViewById(R.id.rg_index).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(index.isVisible());
        assertTrue(order.isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).isHidden());
    }

    @Test
    public void tabsExtraOpensTheBillTab() {
        // The extra "1" selects the order tab at launch. The index fragment is then never added,
        // and no consent dialog is recorded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabs", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof OrderFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(IndexFragment.class.getName()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationCheckFollowsTheSettingAndOpensIt() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The shadow's importance drives isPermissionOpen: IMPORTANCE_DEFAULT counts as enabled
        // and IMPORTANCE_NONE as disabled.
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        assertTrue(MainActivity.isPermissionOpen(context));
        shadowOf(manager).setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(MainActivity.isPermissionOpen(context));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // gotoSet must start the app notification settings screen with this app's package in
        // EXTRA_APP_PACKAGE.
        activity.gotoSet();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        assertEquals("com.alverex.chicun", next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
