/*
 * Hosts three tab fragments in one frame and switches between them by hiding and showing, driven
 * by the bottom RadioGroup, with currentFragment tracking the visible tab. On a first launch it
 * shows a consent dialog, and declining closes the activity. Images picked with Matisse come back
 * through onActivityResult and are routed, by the static IndexFragment.current, either to an
 * editing activity or, for case 6, to a downscale-and-upload step (KouTu) whose result opens
 * another activity. It also holds helpers for notification settings, an update check with a
 * download dialog, and an article-driven permission prompt.
 */
package com.alverex.chicun;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.common.dialog.ZDYDialog;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.LogUtil;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.common.wx.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.domain.QuestionBean;
import com.alverex.chicun.fragment.ui.IndexFragment;
import com.alverex.chicun.fragment.ui.MineFragment;
import com.alverex.chicun.fragment.ui.OrderFragment;
import com.alverex.chicun.http.HttpManager;
import com.alverex.chicun.util.BitmapUtils;
import com.alverex.chicun.view.ui.ChangeBgPhotoActivity;
import com.alverex.chicun.view.ui.ChangeColorZhenJianZhaoActivity;
import com.alverex.chicun.view.ui.CompressSizeActivity;
import com.alverex.chicun.view.ui.DbsfActivity;
import com.alverex.chicun.view.ui.KoutuPhotoActivity;
import com.alverex.chicun.view.ui.NewsDetailActivity;
import com.alverex.chicun.view.ui.PicCutActivity;
import com.alverex.chicun.view.ui.PicFormatActivity;
import com.alverex.chicun.view.ui.PicPaiBanActivity;
import com.alverex.chicun.view.ui.PicSizeActivity;
import com.alverex.chicun.view.ui.UpSizeActivity;
import com.alverex.chicun.view.ui.ZdysActivity;
import com.zhihu.matisse.Matisse;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Assigned by MainActivity_ViewBinding; its check changes drive tab switching in
     * initEventAndData.
     */
    @BindView(R.id.rg_nav)
    RadioGroup rgNav;
    /**
     * Checked from code in switchFragments so that the nav bar shows the order tab as selected.
     */
    @BindView(R.id.hb_mall)
    RadioButton hb_mall;

    /**
     * Returns true when this app may post notifications: from Android O it reads the channel-level
     * importance through getImportance, and on older versions it uses areNotificationsEnabled.
     */
    public static boolean isPermissionOpen(Context context) {
        boolean isOpen = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isOpen = NotificationManagerCompat.from(context).getImportance() != NotificationManagerCompat.IMPORTANCE_NONE;
        } else {
            isOpen = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return isOpen;
    }
    /**
     * Opens the system notification settings for this app, building a different intent for each
     * API range because the settings action and its extras changed across versions.
     */
    public  void gotoSet(){
        Intent intent =new Intent();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Between Lollipop and O the settings screen reads the package and uid from the
            // "app_package" and "app_uid" extras, because Settings.EXTRA_APP_PACKAGE is only
            // defined from O.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        } else {
            // Before Lollipop there is no per-app notification screen, so this opens the app
            // details page, addressed by a package: URI.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // NEW_TASK is set so the settings screen starts as its own task rather than inside this
        // activity's stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    /**
     * Fetches article "34" through HttpManager, parses its "article_msg" object into a
     * QuestionBean and shows its content in a dialog. Both buttons dismiss the dialog and then
     * request write storage, read storage and camera permission in that order, each one only if
     * checkPermission reports it as missing.
     */
    private void getar(){/*文章*/
        Map<String, Object> map = new HashMap<>();
            map.put("article_id", "34");
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<Object>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject object = JSONUtils.getAsJsonObject(o);


                JsonObject msgJsonObject = object.getAsJsonObject("article_msg");

                Gson gson = new Gson();
                QuestionBean bean = gson.fromJson(msgJsonObject.toString(), QuestionBean.class);
                // Assigned to the shared dialog field, which the click listeners read at click
                // time to dismiss it.
                dialog = new ZDYDialog(MainActivity.this, "温馨提示", bean.content, "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                /*存储权限*/
                                boolean b = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (!b) {
                                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
                                }


                                /*存储权限*/
                                boolean b1 = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                                if (!b1) {
                                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
                                }
                                /*相机权限*/
                                boolean b2 = checkPermission(Manifest.permission.CAMERA);
                                if (!b2) {
                                    requestPermission(Manifest.permission.CAMERA, "相机权限");
                                }

                            }
                        }, "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        /*存储权限*/
                        boolean b = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (!b) {
                            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
                        }


                        /*存储权限*/
                        boolean b1 = checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                        if (!b1) {
                            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "存储权限");
                        }
                        /*相机权限*/
                        boolean b2 = checkPermission(Manifest.permission.CAMERA);
                        if (!b2) {
                            requestPermission(Manifest.permission.CAMERA, "相机权限");
                        }
                    }
                });
                dialog.show();

            }

            @Override
            public void onFail(Object o) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
            }
        }, this, false, false, "获取详情..."), map);
        HttpManager.getInstance().getArticleMsg(subjectPost);

    }

    /**
     * Shared by getar and the first-launch consent dialog, which is why the listeners dismiss it
     * through the field instead of a local variable.
     */
    private ZDYDialog dialog;

    @Override
    protected int getLayout() {
        // Layout resource the base class uses for this screen; it must contain rg_nav, hb_mall and
        // the frame container.
        return R.layout.activity_main;
    }


    @Override
    protected void createPresenter() {

    }


    /**
     * Tracks the tab currently shown so switchFragment knows what to hide. It starts as an
     * unattached placeholder rather than null.
     */
    private Fragment currentFragment = new Fragment();//定义一个全局变量Fragment便于记录当前频道
    private Fragment currentFragments = new Fragment();

    private FragmentManager fm;
    /**
     * The three tab fragments are created once and reused, so switching tabs hides and shows them
     * and keeps their state instead of recreating them.
     */
    private Fragment indexFragment;
    private Fragment billFragment;
    private Fragment mineFragment;
    /**
     * A separate IndexFragment instance from indexFragment. Its button callback, set at the end of
     * initEventAndData, replaces the container fragment_bills with a fresh OrderFragment.
     */
    private IndexFragment oneFragment = new IndexFragment();
    FragmentTransaction ft;

    /**
     * Set in onActivityResult case 6 to true when the picked image is wider than tall, then passed
     * unchanged under the same key to the activity opened after the upload.
     */
    private boolean isxuanzhuan = false;

    @Override
    protected void initEventAndData() {

        fm = getSupportFragmentManager();
        indexFragment = new IndexFragment();
        billFragment = new OrderFragment();
        mineFragment = new MineFragment();
        ft = fm.beginTransaction();
        // Writing the constant first makes a missing extra (null) fall through to the index tab
        // instead of throwing.
        if ("1".equals(getIntent().getStringExtra("tabs"))) {
            switchFragment(billFragment).commit();

        } else {
            switchFragment(indexFragment).commit();


            // The default "1" treats a missing key as a first launch. Only the accept button
            // writes "0", so declining leaves the flag and the dialog appears again on the next
            // launch.
            if ("1".equals(SPUtils.get(this, "isfirstu", "1"))) {

                dialog = new ZDYDialog(this, "温馨提示", "欢迎使用本APP！我们非常重视您的隐私和个人信息保护。在您使用之前，请认真阅读《服务条款》及《隐私政策》，您同意并接受全部条款后访客才可开始使用。", "不同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Declining the terms closes the activity.
                        finish();
                    }
                }, "同意并继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SPUtils.put(MainActivity.this, "isfirstu", "0");
                    }
                }, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /*服务条款*/
                        Bundle bundle = new Bundle();
                        bundle.putString("id", "37");
                        // The two trailing listeners open NewsDetailActivity with article ids "37"
                        // and "42", matching the two documents the message names.
                        StartActivityUtil.startActivity(MainActivity.this, NewsDetailActivity.class, bundle);

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            /*隐私政策*/
                        Bundle bundle = new Bundle();
                        bundle.putString("id", "42");
                        StartActivityUtil.startActivity(MainActivity.this, NewsDetailActivity.class, bundle);
                    }
                });
                dialog.show();
            }


        }

        // Each tab branch below sets the same colour again after switching, keeping the status bar
        // consistent whichever tab is shown.
        setStatusBar(getResources().getColor(R.color.colorPrimary));
        // Maps each radio id to its tab fragment and commits switchFragment's transaction. An id
        // with no case reaches default and changes nothing.
        rgNav.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    default:
                        break;
                    case R.id.rg_index:
                        switchFragment(indexFragment).commit();
                        setStatusBar(getResources().getColor(R.color.colorPrimary));
                        break;
                    case R.id.hb_mall:
                        switchFragment(billFragment).commit();
                        setStatusBar(getResources().getColor(R.color.colorPrimary));
                        break;
                    case R.id.rg_service:
                        switchFragment(mineFragment).commit();
                        setStatusBar(getResources().getColor(R.color.colorPrimary));
                        break;
                }
            }
        });
        oneFragment.setOnButtonClick(new IndexFragment.OnButtonClick() {
            @Override
            public void onClick(View v) {
                // Uses a new OrderFragment on every click rather than the billFragment tab
                // instance.
                fm.beginTransaction().replace(R.id.fragment_bills, new OrderFragment()).commit();
            }
        });
    }

    /**
     * Builds, but does not commit, a transaction that makes targetFragment the visible tab;
     * callers must call commit. The first time a fragment is shown it is added to R.id.frame,
     * tagged with its class name, after hiding the current one; later it is only shown while the
     * current one is hidden. Example: index to order for the first time hides index and adds
     * order; going back hides order and shows the already-added index.
     */
    public FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (!targetFragment.isAdded()) {// 如果没有添加过
            if (currentFragment != null) {
                transaction.hide(currentFragment);// 先隐藏当前Fra
            }
            transaction.add(R.id.frame, targetFragment,
                    targetFragment.getClass().getName()); //添加新的Fragment

        } else {
            transaction.hide(currentFragment).show(targetFragment);// 隐藏当前的Fragment，显示下一个
        }
        // currentFragment is updated when the transaction is built, before it is committed, so the
        // next call hides this target.
        currentFragment = targetFragment;
        return transaction;
    }

    /**
     * Variant of switchFragment for a fragment not yet added: it hides indexFragment, not the
     * current tab, and puts the target in with replace, which removes whatever R.id.frame holds.
     * It also checks hb_mall; as with switchFragment, the caller commits.
     */
    public FragmentTransaction switchFragments(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (!targetFragment.isAdded()) {// 如果没有添加过
            if (currentFragment != null) {
                transaction.hide(indexFragment);// 先隐藏首页Fragment
            }
            transaction.replace(R.id.frame, targetFragment,
                    targetFragment.getClass().getName()); //添加新的Fragment
            // Checking hb_mall from code also fires the rgNav listener when the checked button
            // changes, which runs and commits switchFragment(billFragment) as a separate
            // transaction.
            hb_mall.setChecked(true);
        } else {
            transaction.hide(currentFragment).show(targetFragment);// 隐藏当前的Fragment，显示下一个
        }
        currentFragment = targetFragment;
        return transaction;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Asks the server for the latest Android version and compares it with the installed one. When
     * the server's version is higher it shows the download dialog on the UI thread; otherwise it
     * does nothing.
     */
    private void checkVersion() {
        Map<String, Object> map = new HashMap<>();
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<Object>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                final JsonObject object = JSONUtils.getAsJsonObject(o);
                final String downloadurl = object.get("down_android").getAsString();
                // Fallback used if the package lookup below throws.
                String versionName = "1.0";
                try {
                    versionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                final String versiondata = object.get("version_android").getAsString();
                final String content = object.get("update_content_android").getAsString();
                // Versions are compared as integers after removing the dots: installed "1.0"
                // becomes 10 and server "1.1" becomes 11, and 10 < 11 shows the dialog. A value
                // with other non-digit characters fails parseInt, the empty catch swallows the
                // error, and no dialog appears.
                String myversion = versionName.replaceAll("\\.", "");
                String newversion = versiondata.replaceAll("\\.", "");
                try {
                    if (Integer.parseInt(myversion) < Integer.parseInt(newversion)) {
                        // Posted with runOnUiThread because showVersionDialog creates UI and
                        // starts a download.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVersionDialog(content, downloadurl);
                            }
                        });

                        return;
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onFail(Object o) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
            }
        }, this, true, false, "登录中"), map);
        HttpManager.getInstance().version(subjectPost);
    }


    /**
     * Without write storage permission this only requests the permission and does not start a
     * download in this call. With it, it starts the library's download flow with a notification,
     * forcing a fresh download even if a file already exists.
     */
    private void showVersionDialog(String content, String downloadurl) {

        boolean b = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!b) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        } else {
            AllenVersionChecker.getInstance().downloadOnly(
                    UIData.create().setTitle("智能抠图").setContent(content).setDownloadUrl(downloadurl))
                    .setSilentDownload(false)
                    .setShowNotification(true)
                    .setForceRedownload(true)
                    .executeMission(MainActivity.this);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == IndexFragment.INPUT_FILE_REQUEST_CODE) {

            final List<Uri> uris = Matisse.obtainResult(data);
            Uri uri = uris.get(0);
            String picturePath = getRealFilePath(mContext, uri);
            Bundle bundle = new Bundle();
            bundle.putString("path", picturePath);
            bundle.putString("uri", uri.toString());
            if (IndexFragment.current == 1) {
                StartActivityUtil.startActivity(mContext, PicCutActivity.class, bundle);
            } else if (IndexFragment.current == 2) {
                StartActivityUtil.startActivity(mContext, PicFormatActivity.class, bundle);
            } else if (IndexFragment.current == 3) {
                StartActivityUtil.startActivity(mContext, PicSizeActivity.class, bundle);
            } else if (IndexFragment.current == 4) {
                StartActivityUtil.startActivity(mContext, CompressSizeActivity.class, bundle);
            } else if (IndexFragment.current == 5) {
                StartActivityUtil.startActivity(mContext, PicPaiBanActivity.class, bundle);
            } else if (IndexFragment.current == 6) {

                // Case 6 does not open an editor right away: it decodes the whole file to measure
                // it, and a null bitmap (unreadable file) shows an error and stops.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                if (bitmap == null) {
                    ToastUtil.getInstance().showErrorMsg("图片读取失败");
                    return;
                }

                // A square image counts as not landscape.
                if (bitmap.getWidth() > bitmap.getHeight()) {
                    isxuanzhuan = true;
                } else {
                    isxuanzhuan = false;
                }


                // 过大的图片先缩小并另存，再上传
                if (bitmap.getWidth() < 2000 && bitmap.getHeight() < 2000) {
                    KouTu(new File(picturePath));
                } else {
                    Bitmap b = BitmapUtils.createBitmap(picturePath, 1080, 1920);

                    String path = saveImage(b);
                    // A null path means saveImage hit an IOException, so nothing is uploaded.
                    if (path == null) {
                        ToastUtil.getInstance().showErrorMsg("图片保存失败");
                        return;
                    }
                    KouTu(new File(path));


                }



            } else if (IndexFragment.current == 7) {
                StartActivityUtil.startActivity(mContext, KoutuPhotoActivity.class, bundle);
            } else if (IndexFragment.current == 8) {
                StartActivityUtil.startActivity(mContext, ChangeBgPhotoActivity.class, bundle);

            } else if (IndexFragment.current == 10) {/*放大*/
                StartActivityUtil.startActivity(mContext, UpSizeActivity.class, bundle);
            } else if (IndexFragment.current == 11) {
                StartActivityUtil.startActivity(mContext, ZdysActivity.class, bundle);
            } else if (IndexFragment.current == 12) {
                StartActivityUtil.startActivity(mContext, DbsfActivity.class, bundle);
            }


        }
    }

    /**
     * Writes bmp as a PNG to the root of external storage, named by the current time in
     * milliseconds, and returns its absolute path, or null if writing fails. The quality value 100
     * has no effect for PNG, which is lossless. try-with-resources closes the stream on both
     * paths.
     */
    public String saveImage(Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory().getPath());
        // Creates the directory only when it is missing; a failed mkdir is not checked and shows
        // up as an IOException when opening the file.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads the file as multipart field "img", with the inherited token sent both as a header
     * and as a form field. The inherited loadingDialog is shown from onStart until onFinish. A
     * reply with code 0 opens ChangeColorZhenJianZhaoActivity with data.url as "path" plus the
     * isxuanzhuan flag; any other code shows the server's "msg".
     */
    private void KouTu(File file) {
        try {
            RequestParams requestParams = new RequestParams();
            // put throws FileNotFoundException if the file is missing; the catch at the end only
            // logs it, so the user sees no message.
            requestParams.put("img", file);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("token", token);
            requestParams.put("token", token);
            asyncHttpClient.post(HttpUtils.url("https://api.photo-tools.example//app.php?c=Photo&a=koutu"), requestParams, new TextHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // On failure the response body is shown as the error text.
                    ToastUtil.getInstance().showErrorMsg(s);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    LogUtil.e("backdata", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A body that is not JSON, or lacks code, data.url or msg, raises
                        // JSONException, which is only printed, so nothing opens once the loading
                        // dialog closes.
                        if (jsonObject.getInt("code") == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isxuanzhuan", isxuanzhuan);
                            bundle.putString("path", jsonObject.getJSONObject("data").getString("url"));
                            StartActivityUtil.startActivity(MainActivity.this, ChangeColorZhenJianZhaoActivity.class, bundle);
                        } else {
                            ToastUtil.getInstance().showErrorMsg(jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            LogUtil.e("backdata", e.toString());
        }
    }


}
