/*
 * Covers the pay-then-repair flow of PhotoRepairActivity and the Alipay and WeChat paths of
 * XOrderPayMoneyActivity against TestServer. Posting c=Pay&a=notify with an order id marks that
 * order paid, which moves the repair screen from asking for payment to running the repair. Payment
 * state crosses screens through SPUtils keys. "isSuccess" stays or becomes "1" when a payment is
 * not completed and turns "0" after an Alipay success. "pay" is set to "1" by WXPayEntryActivity
 * and back to "0" when the pay screen shows its success dialog. Native graphics mode gives real
 * bitmap decoding and compression.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alverex.chicun.view.ui.NewsDetailActivity;
import com.alverex.chicun.view.ui.PhotoRepairActivity;
import com.alverex.chicun.view.ui.XOrderPayMoneyActivity;
import com.alverex.chicun.wxapi.WXPayEntryActivity;
import com.common.util.SPUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

/** Photo repair and paying an order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepairPayTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the text of the TextView with the given id; it throws ClassCastException if that view
     * is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidRepairAsksToPayThenAPaidOneIsRepairedAndSaved() throws Exception {
        MineTest.loggedIn(app, "repair-1");
        final PhotoRepairActivity repair = Robolectric.setupActivity(PhotoRepairActivity.class);
        TestServer.click(repair, R.id.sel_pic);
        // The fee dialog appears only after the server replies, so the test waits for it to be
        // recorded.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("本次修复需支付9.90元，支付后即可修复", MainActivityTest.find(tip.getWindow().getDecorView(), TextView.class,
                "本次修复需支付9.90元，支付后即可修复").getText().toString());
        // The pay action is a TextView rather than a Button, so find looks it up by that type.
        MainActivityTest.find(tip.getWindow().getDecorView(), TextView.class, "立即支付").performClick();
        final Intent[] pay = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue.
        TestServer.waitFor(() -> (pay[0] = shadowOf(repair).getNextStartedActivity()) != null);
        assertEquals(XOrderPayMoneyActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals("9.90", pay[0].getStringExtra("price"));
        // Marks this order paid, so the next pick starts the repair instead of showing the fee
        // dialog again.
        TestServer.post("c=Pay&a=notify", "order_id=" + pay[0].getStringExtra("order_id"));

        TestServer.click(repair, R.id.sel_pic);
        // peek waits for the picker intent without removing it, so HomeToolsTest.pick can still
        // answer it.
        TestServer.waitFor(() -> shadowOf(repair).peekNextStartedActivity() != null);
        HomeToolsTest.pick(repair, TestServer.picture(600, 800));
        // The title change shows the repaired result is on screen, together with the save button
        // and the "保存" right-hand action.
        TestServer.waitFor(() -> "处理结果".equals(text(repair, R.id.txt_title)));
        assertEquals(View.VISIBLE, repair.findViewById(R.id.save_pic).getVisibility());
        assertEquals("保存", text(repair, R.id.txt_right));

        // The saved picture goes into "dearxy" under external storage. Exactly one file is
        // expected there before the screen finishes.
        File saved = new File(Environment.getExternalStorageDirectory(), "dearxy");
        TestServer.click(repair, R.id.save_pic);
        TestServer.waitFor(() -> saved.list() != null && saved.list().length == 1);
        TestServer.waitFor(repair::isFinishing);
    }

    @Test
    public void leavingDuringTheRepairStopsAskingForIt() throws Exception {
        // Paying for an order before the start means picking a picture goes straight to the repair
        // progress dialog.
        TestServer.post("c=Pay&a=notify", "order_id=" + order(MineTest.loggedIn(app, "repair-2")));
        ActivityController<PhotoRepairActivity> controller = Robolectric.buildActivity(PhotoRepairActivity.class).setup();
        TestServer.click(controller.get(), R.id.sel_pic);
        TestServer.waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        HomeToolsTest.pick(controller.get(), TestServer.picture(60, 80));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "图片修复中") != null);
        // The activity is destroyed while the progress dialog shows. The loop then idles the main
        // looper 200 times in 100 ms steps, with 20 ms real sleeps, so late replies have time to
        // arrive. The success toast must still never appear.
        controller.destroy();
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertFalse("修复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aChunkedResultIsReadAndAPictureStillLargeAtLowestQualityIsKept() throws Exception {
        PhotoRepairActivity repair = Robolectric.setupActivity(PhotoRepairActivity.class);
        byte[] png = Files.readAllBytes(TestServer.picture(40, 30).toPath());
        // The server listens on a free local port. Passing length 0 to sendResponseHeaders makes
        // the JDK server use chunked transfer encoding, so getBitmap must read a body of unknown
        // length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        Bitmap output = repair.getBitmap("http://127.0.0.1:" + server.getAddress().getPort() + "/out.png");
        server.stop(0);
        // The decoded bitmap keeps the 40-pixel width of the 40×30 picture that was sent.
        assertEquals(40, output.getWidth());

        // 4000×3000 seeded random pixels, with alpha forced opaque by OR-ing 0xFF000000, barely
        // compress. The result is expected to stay above 100 × 1024 = 102400 bytes, and
        // compressImage must still return that file.
        int[] noise = new int[4000 * 3000];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextInt() | 0xFF000000;
        }
        File upload = repair.compressImage(Bitmap.createBitmap(noise, 4000, 3000, Bitmap.Config.ARGB_8888));
        assertTrue(upload.length() > 100 * 1024);
    }

    /**
     * Creates an order through c=Photo&a=Xorder with an empty photo URL and returns the order_id
     * from the reply's data.
     */
    private static String order(String token) throws Exception {
        return new JSONObject(TestServer.post("c=Photo&a=Xorder", "token=" + token + "&photo_url="))
                .getJSONObject("data").getString("order_id");
    }

    private ActivityController<XOrderPayMoneyActivity> payScreen() throws Exception {
        // A fresh openid from nanoTime gives each pay screen its own user and order.
        String order = order(MineTest.loggedIn(app, "pay-" + System.nanoTime()));
        Intent intent = new Intent(app, XOrderPayMoneyActivity.class)
                .putExtra("order_id", order).putExtra("price", "9.90").putExtra("imgSrc", "");
        return Robolectric.buildActivity(XOrderPayMoneyActivity.class, intent).setup();
    }

    @Test
    public void alipayStaysUnpaidUntilPaidAndWeChatGetsThePayRequest() throws Exception {
        XOrderPayMoneyActivity activity = payScreen().get();
        assertEquals("￥9.90", text(activity, R.id.txt_price));
        // Set to "1" beforehand so the check after an unfinished payment shows the flag was left
        // alone.
        SPUtils.put(app, "isSuccess", "1");
        TestServer.click(activity, R.id.btn_ok);
        TestServer.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", SPUtils.get(app, "isSuccess", ""));

        // After answerPaidForTest the same click ends in the success toast and a shown dialog, and
        // isSuccess is then "0". Back then finishes the screen without asking.
        PayTask.answerPaidForTest();
        TestServer.click(activity, R.id.btn_ok);
        TestServer.waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", SPUtils.get(app, "isSuccess", ""));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Installs a package named com.tencent.mm whose metadata names a pay entry class, so the
        // WeChat pay request can be started as an activity in that package.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(app.getPackageManager()).installPackage(wechat);
        activity = payScreen().get();
        TestServer.click(activity, R.id.rb_pay_wx);
        TestServer.click(activity, R.id.btn_ok);
        final Intent[] request = new Intent[1];
        // The request is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        TestServer.waitFor(() -> (request[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm", request[0].getComponent().getPackageName());
        // The prepay id from the server must start with "wx", and the package value must be the
        // fixed "Sign=WXPay".
        assertTrue(request[0].getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals("Sign=WXPay", request[0].getStringExtra("_wxapi_payreq_packagevalue"));
    }

    @Test
    public void leavingAsksFirstAndAWeChatSuccessShowsOnce() throws Exception {
        ActivityController<XOrderPayMoneyActivity> controller = payScreen();
        XOrderPayMoneyActivity activity = controller.get();
        // The first back press asks for confirmation, and its positive button keeps the screen
        // open. On the second prompt, the negative button closes the screen and stores isSuccess
        // "1".
        activity.onBackPressed();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Waits until the new dialog has its negative button before clicking it.
        TestServer.waitFor(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1", SPUtils.get(app, "isSuccess", ""));
        assertTrue(activity.isFinishing());

        controller = payScreen();
        // Builds a successful PayResp bundle with the token key the SDK sends. It is delivered
        // through a context reporting the WeChat package name, so WXPayEntryActivity receives it
        // as a WeChat reply.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // WXPayEntryActivity handles the delivered intent and stores pay "1".
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("1", SPUtils.get(app, "pay", ""));
        ShadowDialog.reset();
        // A resume with pay "1" shows the success dialog once and resets pay to "0". The second
        // resume then finds "0" and shows nothing. Resetting ShadowDialog before each resume keeps
        // the two checks apart.
        controller.pause().resume();
        Dialog success = ShadowDialog.getLatestDialog();
        assertNotNull(success);
        assertEquals("0", SPUtils.get(app, "pay", ""));
        ShadowDialog.reset();
        controller.pause().resume();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // The agreement link opens article 33 in NewsDetailActivity.
        TestServer.click(controller.get(), R.id.xkxy_check);
        Intent article = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("33", article.getStringExtra("id"));
    }
}
