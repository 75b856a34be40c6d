/*
 * Robolectric tests of ZdysActivity. setUp starts the stub server, stores two preferences and
 * grants the app's permissions. It then clicks txt_zdys on MainActivity and builds ZdysActivity
 * itself from the Intent that HomeToolsTest.pick gives for a new 640x480 PNG. Each test reads the
 * activity's views and, through crop, the Intent that a click on txt_set starts. The tests check
 * the UCrop extras, the toasts for missing sizes and how the cropped file is handed to
 * ResultActivity.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alverex.chicun.util.PermissUtil;
import com.alverex.chicun.view.ui.ResultActivity;
import com.alverex.chicun.view.ui.ZdysActivity;
import com.common.util.SPUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Cropping to a preset or custom size. */
@RunWith(RobolectricTestRunner.class)
public class ZdysTest {
    private Application app;
    private ZdysActivity zdys;
    private File picture;

    @Before
    public void setUp() throws Exception {
        // Returns at once when the shared system property is already set, so the server process
        // starts only once for all tests.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Stored before MainActivity is set up, so the values are in place while it is created.
        SPUtils.put(app, "isfirstu", "0");
        SPUtils.put(app, "token", "t");
        shadowOf(app).grantPermissions(PermissUtil.appNeedPermissions);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestServer.click(main, R.id.txt_zdys);
        picture = TestServer.picture(640, 480);
        zdys = Robolectric.buildActivity(ZdysActivity.class, HomeToolsTest.pick(main, picture)).setup().get();
    }

    private String info() {
        return ((TextView) zdys.findViewById(R.id.txt_info)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) zdys.findViewById(id)).setText(text);
    }

    /**
     * Clicks txt_set and returns the next Intent the activity started, or null if none was
     * started; getNextStartedActivity takes that Intent off the queue, and the toast checks ignore
     * the result.
     */
    private Intent crop() {
        TestServer.click(zdys, R.id.txt_set);
        return shadowOf(zdys).getNextStartedActivity();
    }

    @Test
    public void showsThePictureAndCropsItToThePresetThenShowsTheResult() throws Exception {
        // The size is whole kilobytes by integer division: a 5000-byte file gives 5000 / 1024 = 4,
        // so the text ends in 4Kb.
        assertEquals("图片信息: 尺寸640X480PX  大小" + picture.length() / 1024 + "Kb", info());
        RecyclerView presets = zdys.findViewById(R.id.recyclerview);
        assertEquals(6, presets.getAdapter().getItemCount());
        assertTrue(presets.getChildAt(0).isSelected());
        presets.getChildAt(3).performClick();
        // waitFor runs the main looper until row 3 reports selected, and fails with the latest
        // toast if that never happens.
        TestServer.waitFor(() -> presets.getChildAt(3).isSelected());
        // Exactly one row, the tapped one, may be selected; row 0, selected at start, must have
        // lost it.
        for (int i = 0; i < 6; i++) {
            assertEquals(i == 3, presets.getChildAt(i).isSelected());
        }
        assertEquals("二寸413*579PX", ((TextView) presets.getChildAt(3)).getText().toString());

        type(R.id.et_three, "10");
        type(R.id.et_four, "50");
        Intent crop = crop();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The aspect ratio and the height limit come from the chosen preset, 413 by 579, not from
        // et_three and et_four, which hold 10 and 50.
        assertEquals(413f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(579f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertEquals(579, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        assertEquals(Uri.fromFile(picture), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        File cropped = TestServer.picture(413, 579);
        // Answers the crop request as UCrop would, with the cropped file's Uri under
        // EXTRA_OUTPUT_URI; the activity must then start ResultActivity with that file's path.
        shadowOf(zdys).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        Intent result = shadowOf(zdys).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(cropped.getPath(), result.getStringExtra("path"));
    }

    @Test
    public void theStartSizesAreNeededAndACustomSizeWinsOverThePreset() throws Exception {
        // Both start sizes, et_three and et_four, must be filled, and either one missing gives the
        // same toast; resetting the toasts in between makes the second check see a new toast.
        type(R.id.et_four, "50");
        crop();
        assertEquals("请输入图像起始大小", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(R.id.et_three, "10");
        type(R.id.et_four, "");
        crop();
        assertEquals("请输入图像起始大小", ShadowToast.getTextOfLatestToast());

        type(R.id.et_four, "50");
        // A width alone leaves the preset in force: the maximum width stays 295, from the preset
        // selected at start, until a height is typed as well.
        type(R.id.et_one, "200");
        Intent crop = crop();
        assertEquals(295, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        type(R.id.et_two, "300");
        crop = crop();
        assertEquals(200, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(300, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        // Surrounding spaces must be trimmed, so " 210 " yields 210.
        type(R.id.et_one, " 210 ");
        assertEquals(210, crop().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
    }

    @Test
    public void rePickingFollowsTheNewPicture() throws Exception {
        // Picking again through sel_pic must update both the info line and the crop's input Uri to
        // the new 300x900 picture.
        TestServer.click(zdys, R.id.sel_pic);
        HomeToolsTest.pick(zdys, TestServer.picture(300, 900));
        assertTrue(info().startsWith("图片信息: 尺寸300X900PX"));
        type(R.id.et_three, "1");
        type(R.id.et_four, "2");
        assertFalse(crop().getParcelableExtra(UCrop.EXTRA_INPUT_URI).equals(Uri.fromFile(picture)));
    }
}
