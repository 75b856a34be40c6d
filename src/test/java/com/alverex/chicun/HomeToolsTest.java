/*
 * Robolectric tests for the tool entries on MainActivity and for the MoreAcitivity screen. Without
 * a token the gated entries show a toast and open login, and without permissions they request
 * them. With both, each entry opens a picture picker whose answer leads to that tool's screen,
 * with the file's path and uri as extras. The koutu tests also upload the picture to the stub
 * TestServer that setUp starts, and check the uploaded url and the rotation flag.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.alverex.chicun.fragment.ui.IndexFragment;
import com.alverex.chicun.util.PermissUtil;
import com.alverex.chicun.util.SelectPicUtil;
import com.alverex.chicun.view.ui.ChangeBgPhotoActivity;
import com.alverex.chicun.view.ui.ChangeColorZhenJianZhaoActivity;
import com.alverex.chicun.view.ui.CompressSizeActivity;
import com.alverex.chicun.view.ui.DbsfActivity;
import com.alverex.chicun.view.ui.KeyActivity;
import com.alverex.chicun.view.ui.KoutuPhotoActivity;
import com.alverex.chicun.view.ui.LoginNewActivity;
import com.alverex.chicun.view.ui.MoreAcitivity;
import com.alverex.chicun.view.ui.MyOrderOneActivity;
import com.alverex.chicun.view.ui.PicCutActivity;
import com.alverex.chicun.view.ui.PicFormatActivity;
import com.alverex.chicun.view.ui.UpSizeActivity;
import com.alverex.chicun.view.ui.ZdysActivity;
import com.common.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The home tools, the more screen and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeToolsTest {
    /**
     * Action of the intent that a permission request starts, so a request shows up as the next
     * started activity.
     */
    private static final String REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Stored before every test, so each screen starts with the same value for this setting.
        SPUtils.put(app, "isfirstu", "0");
    }

    /**
     * A token of "t" plus every permission in PermissUtil.appNeedPermissions is the state the
     * routing tests need to reach the picker.
     */
    private void loggedInWithPermissions() {
        SPUtils.put(app, "token", "t");
        shadowOf(app).grantPermissions(PermissUtil.appNeedPermissions);
    }

    /** Answers the picker that the activity opened with the picture; returns what it starts next. */
    static Intent pick(Activity activity, File picture) {
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivity();
        // The previous step must have opened the picker, or this assertion fails before any answer
        // is sent.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Idling runs the main-thread work that the result handling posted, before the next
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when handling the picked file started nothing; the failure test relies on this.
        return shadow.getNextStartedActivity();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void withoutTokenTheGatedEntriesAskForLogin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The toast record is reset for each entry, so getTextOfLatestToast reports only this
        // click's toast.
        for (int id : new int[]{R.id.txt_upcc, R.id.txt_gszh, R.id.txt_zdys}) {
            ShadowToast.reset();
            TestServer.click(activity, id);
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertStarted(LoginNewActivity.class, shadowOf(activity).getNextStartedActivity());
        }
        // Without a token these two entries request permissions instead of opening login. Each one
        // gets a fresh activity, and 3 permissions are asked for.
        for (int id : new int[]{R.id.txt_tpys, R.id.txt_dbsf}) {
            activity = Robolectric.setupActivity(MainActivity.class);
            TestServer.click(activity, id);
            assertEquals(REQUEST, shadowOf(activity).getNextStartedActivity().getAction());
            assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        }
    }

    @Test
    public void missingPermissionsAreRequestedInsteadOfPicking() {
        SPUtils.put(app, "token", "t");
        // Only the camera is granted, so the request must ask for just the other two needed
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestServer.click(activity, R.id.txt_upcc);
        assertEquals(REQUEST, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void eachEntryRoutesThePickedPictureToItsScreen() throws Exception {
        loggedInWithPermissions();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        File portrait = TestServer.picture(300, 400);
        // Each row holds the entry id, the value IndexFragment.current must take after the click,
        // the screen the pick must open and the picture to pick: 300x400 portrait, 400x300
        // landscape or a large 2400x1800.
        Object[][] routes = {
                {R.id.txt_upcc, 10, UpSizeActivity.class, portrait},
                {R.id.txt_gszh, 2, PicFormatActivity.class, TestServer.picture(400, 300)},
                {R.id.txt_zdys, 11, ZdysActivity.class, TestServer.picture(2400, 1800)},
                {R.id.txt_tpys, 12, DbsfActivity.class, portrait},
                {R.id.txt_dbsf, 4, CompressSizeActivity.class, portrait}};
        for (Object[] route : routes) {
            TestServer.click(activity, (Integer) route[0]);
            // IndexFragment.current is static, so it reflects the latest click on the same
            // activity.
            assertEquals(route[1], IndexFragment.current);
            Intent next = pick(activity, (File) route[3]);
            assertStarted((Class<?>) route[2], next);
            // The picked file is passed on twice, as its path in "path" and as its file uri in
            // "uri".
            assertEquals(((File) route[3]).getPath(), next.getStringExtra("path"));
            assertEquals(Uri.fromFile((File) route[3]).toString(), next.getStringExtra("uri"));
        }
        // The more entry opens MoreAcitivity directly, with no picker.
        TestServer.click(activity, R.id.txt_more);
        assertStarted(MoreAcitivity.class, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void koutuUploadsThePictureAndOpensTheColourScreenWithItsUrl() throws Exception {
        loggedInWithPermissions();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each row holds a picture and its expected isxuanzhuan flag: true for the wider-than-tall
        // 500x300, false for the tall 1600x2400.
        Object[][] pictures = {{TestServer.picture(500, 300), true}, {TestServer.picture(1600, 2400), false}};
        for (Object[] picture : pictures) {
            // Set directly, without a click, before selectPic opens the picker, and set again for
            // each row.
            IndexFragment.current = 6;
            SelectPicUtil.selectPic(activity, 1, 1);
            final Intent[] next = {pick(activity, (File) picture[0])};
            final ShadowActivity shadow = shadowOf(activity);
            // The upload finishes later, so waitFor polls until the next screen starts. The
            // one-element array keeps the intent once it is found, because getNextStartedActivity
            // removes each intent it returns.
            TestServer.waitFor(() -> next[0] != null || (next[0] = shadow.getNextStartedActivity()) != null);
            assertStarted(ChangeColorZhenJianZhaoActivity.class, next[0]);
            // start returns the stub server's base url, so the uploaded picture's url must lie
            // under its /uploads/ path.
            assertTrue(next[0].getStringExtra("path").startsWith(TestServer.start() + "/uploads/"));
            assertEquals(picture[1], next[0].getBooleanExtra("isxuanzhuan", false));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void koutuSaysSoWhenThePictureCanNotBeReadOrResized() throws Exception {
        loggedInWithPermissions();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        IndexFragment.current = 6;
        SelectPicUtil.selectPic(activity, 1, 1);
        // An empty temp file with a .png name cannot be decoded, so nothing starts and the
        // read-failure toast shows.
        File notAPicture = File.createTempFile("picture", ".png");
        assertNull(pick(activity, notAPicture));
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        // External storage now points at a plain file, so writing the resized copy fails and the
        // save-failure toast shows.
        ShadowEnvironment.setExternalStorageDirectory(notAPicture.toPath());
        SelectPicUtil.selectPic(activity, 1, 1);
        assertNull(pick(activity, TestServer.picture(1600, 2400)));
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreScreenOpensBillsIdPhotosAndThePictureTools() throws Exception {
        MoreAcitivity more = Robolectric.setupActivity(MoreAcitivity.class);
        // Without a token, this entry opens login.
        TestServer.click(more, R.id.zjz);
        assertStarted(LoginNewActivity.class, shadowOf(more).getNextStartedActivity());

        // Token and permissions are set after the screen was built, and the next click sees them,
        // so the check happens at click time.
        loggedInWithPermissions();
        TestServer.click(more, R.id.zjz);
        assertStarted(KeyActivity.class, shadowOf(more).getNextStartedActivity());
        File picture = TestServer.picture(300, 400);
        TestServer.click(more, R.id.koutu);
        assertStarted(KoutuPhotoActivity.class, pick(more, picture));
        TestServer.click(more, R.id.txt_ghbj);
        Intent next = pick(more, picture);
        assertStarted(ChangeBgPhotoActivity.class, next);
        assertEquals(picture.getPath(), next.getStringExtra("path"));
        // This entry goes back to MainActivity with tabs "1" and finishes the more screen.
        TestServer.click(more, R.id.hb);
        next = shadowOf(more).getNextStartedActivity();
        assertStarted(MainActivity.class, next);
        assertEquals("1", next.getStringExtra("tabs"));
        assertTrue(more.isFinishing());
    }

    @Test
    public void aToolScreenShowsItsTitleAndGoesBack() {
        // The title extra is the text that txt_title must show.
        Intent intent = new Intent(app, MyOrderOneActivity.class).putExtra("title", "图片订单").putExtra("type", 3);
        Activity orders = Robolectric.buildActivity(MyOrderOneActivity.class, intent).setup().get();
        assertEquals("图片订单", ((TextView) orders.findViewById(R.id.txt_title)).getText().toString());
        // PicCutActivity shows a fixed title of its own, and its back button finishes it.
        Activity cut = Robolectric.buildActivity(PicCutActivity.class, new Intent(app, PicCutActivity.class)
                .putExtra("path", "/sdcard/a.png")).setup().get();
        assertEquals("裁剪", ((TextView) cut.findViewById(R.id.txt_title)).getText().toString());
        cut.findViewById(R.id.txt_back).performClick();
        assertTrue(cut.isFinishing());
    }
}
