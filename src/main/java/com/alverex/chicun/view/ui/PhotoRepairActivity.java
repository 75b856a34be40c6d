/*
 * Runs a paid photo-restoration flow. An entitlement check decides whether the user may pick a
 * picture or must pay first. The picked image is JPEG-compressed, uploaded to the app server, then
 * sent as a signed task to a remote restoration service, which is polled every five seconds. The
 * finished bitmap is shown and can be saved to external storage and the gallery. Fields pass state
 * between the asynchronous steps: objs and obj hold server replies, postData and md5Str hold the
 * next signed request, taskid links task creation to polling, and bitmapOut and outUrl hold the
 * result. The steps must run in order: upload, createTask, getTaskMd5, then repeated getTask.
 */
package com.alverex.chicun.view.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.mywidget.LoadingDialog;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.ImageCompress;
import com.common.util.SPUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.common.wx.HttpUtils;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alverex.chicun.R;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.http.HttpManager;
import com.alverex.chicun.util.MyDialog;
import com.alverex.chicun.util.SelectPicUtil;
import com.zhihu.matisse.Matisse;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片修复
 */

public class PhotoRepairActivity extends BaseActivity {
    /**
     * Minimum gap in milliseconds that isClickAllowed requires between two accepted save taps.
     */
    private static final int MIN_CLICK_DELAY_TIME = 2000;
    /**
     * Static, so the throttle is shared by every instance of this activity. It records the time of
     * the latest tap, whether or not that tap was accepted.
     */
    private static long lastClickTime;

    @Override
    protected int getLayout() {
        return R.layout.activity_photo_repair;
    }

    @Override
    protected void createPresenter() {
    }

    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_right)
    TextView txt_right;
    /**
     * img_ shows the picked original, and img_later shows the restored result. getTask swaps their
     * visibility once the result arrives.
     */
    @BindView(R.id.img_)
    ImageView img_;
    @BindView(R.id.img_later)
    ImageView img_later;
    @BindView(R.id.sel_pic)
    TextView sel_pic;
    @BindView(R.id.save_pic)
    TextView save_pic;
    /**
     * File-system path resolved from selUri, so BitmapFactory.decodeFile can read the picked
     * image.
     */
    private String selPic = "";
    /**
     * objs holds the is_continue reply and obj holds the buy reply. The save branch of
     * onViewClicked reads both, so these requests must have answered before save is pressed.
     */
    JsonObject obj, objs;
    private Uri selUri;
    /**
     * Base64 body of the next request to the restoration service. upImgRequest fills it for
     * createTask, and getTaskMd5 then overwrites it for polling.
     */
    String postData;
    /**
     * Signature sent in the md5 header. It is always computed together with postData and must
     * match that body.
     */
    String md5Str;
    /**
     * Task identifier parsed from the createTask reply. getTaskMd5 reads it to build the polling
     * request.
     */
    String taskid;
    private LoadingDialog loadingDialog;
    /**
     * bitmapOut is the restored image decoded from output_url and is what every save path writes.
     * bitmapOut1 receives the same reference when isSuccess is "1".
     */
    Bitmap bitmapOut = null, bitmapOut1 = null;
    /**
     * Remote address of the restored image. It is passed to buy and buyForunPay when creating an
     * order, and to the pay screen as imgSrc.
     */
    private String outUrl = "";

    @Override
    protected void initEventAndData() {
        loadingDialog = new LoadingDialog(this);
        txtTitle.setText("照片修复");
        // Both preference flags start at "0" on each setup, so later reads see unpaid and unsaved
        // until another screen changes them.
        SPUtils.put(this, "pay", "0");
        SPUtils.put(this, "isSuccess", "0");
    }

    @OnClick({R.id.sel_pic, R.id.txt_back, R.id.txt_right, R.id.save_pic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.sel_pic:
                // Picking does not open the gallery directly. is_continue asks the server first,
                // and it opens the picker only on a "Y" reply.
                is_continue();
                break;
            case R.id.save_pic:
            case R.id.txt_right:
                // The save decision tree. With "Y", the image is saved when isSuccess is "1",
                // otherwise a new order for outUrl is made through buyForunPay. Without "Y", the
                // image is saved when isSuccess is "1"; if not, a pending order from buy opens the
                // pay screen, and an order_id of zero saves directly.
                if ("Y".equals(objs.get("is_continue").getAsString())) {
                    if ("1".equals(SPUtils.get(PhotoRepairActivity.this, "isSuccess", "0").toString())) {
                        // The saving dialog is shown here and is dismissed by saveImageToGallery
                        // when the write finishes.
                        loadingDialog.show();
                        loadingDialog.setTitle("正在保存");
                        if (isClickAllowed()) {
                            saveImageToGallery(PhotoRepairActivity.this, bitmapOut);
                        }else{
                            Toast.makeText(PhotoRepairActivity.this, "正在保存中", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        buyForunPay(outUrl);
                    }
                } else {
                    if ("1".equals(SPUtils.get(PhotoRepairActivity.this, "isSuccess", "0").toString())) {
                        if (isClickAllowed()) {
                            saveImageToGallery(PhotoRepairActivity.this, bitmapOut);
                        }else{
                            Toast.makeText(PhotoRepairActivity.this, "正在保存中", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // The JsonElement is compared through its toString text, so a numeric zero
                        // reads "0" and a Gson double reads "0.0". Both forms count as no order to
                        // pay.
                        if(!"0".equals(obj.get("order_id").toString()) && !"0.0".equals(obj.get("order_id").toString())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", obj.get("order_id").getAsString());
                            bundle.putString("price", obj.get("allprice").getAsString());
                            bundle.putString("imgSrc", outUrl);
                            // Request code 21 is the pay screen opened from save. onActivityResult
                            // takes no action for this code.
                            StartActivityUtil.startActivityForResultByA(PhotoRepairActivity.this, XOrderPayMoneyActivity.class, bundle, 21);
                        }else{
                            if (isClickAllowed()) {
                                saveImageToGallery(PhotoRepairActivity.this, bitmapOut);
                            }else{
                                Toast.makeText(PhotoRepairActivity.this, "正在保存中", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }

                break;
            case R.id.txt_back:
                finish();
                break;

        }
    }

    /**
     * Accepts a tap only when at least 2000 ms have passed since the previous call. Every call
     * updates lastClickTime, rejected ones included. For example, taps at 0, 1500, 3000 and 5000
     * ms: 0 passes if the prior tap was old, 1500 fails, 3000 fails (only 1500 ms after the last
     * tap), and 5000 passes.
     */
    public static boolean isClickAllowed() {
        long curClickTime = System.currentTimeMillis();
        boolean isAllowClick;
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            isAllowClick = true;
        } else {
            isAllowClick = false;
        }
        lastClickTime = curClickTime;
        return isAllowClick;
    }

    /**
     * Posts the token to the isContinue endpoint and stores the reply in objs. A "Y" reply opens
     * the picker with request code 1. Any other reply shows a dialog quoting the reply's price,
     * whose confirm button creates an order.
     */
    private void is_continue() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                objs = JSONUtils.getAsJsonObject(o);
                // This "Y" test gates picking here, and the same field is re-read later in
                // onViewClicked and onActivityResult to choose between their branches.
                if ("Y".equals(objs.get("is_continue").getAsString())) {
                    SelectPicUtil.selectPic(PhotoRepairActivity.this, 1, 1);
                } else {
                    MyDialog roundCornerDialog = new MyDialog(PhotoRepairActivity.this);
                    roundCornerDialog.setTitle("使用提示");
                    roundCornerDialog.setMessage("本次修复需支付" + objs.get("price").getAsString() + "元，支付后即可修复");
                    roundCornerDialog.setConfirmText("立即支付");
                    roundCornerDialog.setConfirmListener(new MyDialog.ConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            // The order is created with an empty photo_url because no restored
                            // image exists yet. A non-zero order returns through request code 20,
                            // where a recorded payment opens the picker.
                            buyForunPay("");
                            roundCornerDialog.dismiss();
                        }
                    });
                    roundCornerDialog.show();
                }

            }

            @Override
            public void onFail(Object o) {
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
            }
        }, mContext, true, false, "订单生成中..."), map);
        HttpManager.getInstance().isContinue(subjectPost);
    }

    /**
     * Sends the same request to the same isContinue endpoint as is_continue, and handles the reply
     * the same way, overwriting objs.
     */
    private void is_pay() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                objs = JSONUtils.getAsJsonObject(o);
                if ("Y".equals(objs.get("is_continue").getAsString())) {
                    SelectPicUtil.selectPic(PhotoRepairActivity.this, 1, 1);
                } else {
                    MyDialog roundCornerDialog = new MyDialog(PhotoRepairActivity.this);
                    roundCornerDialog.setTitle("使用提示");
                    roundCornerDialog.setMessage("本次修复需支付" + objs.get("price").getAsString() + "元，支付后即可修复");
                    roundCornerDialog.setConfirmText("立即支付");
                    roundCornerDialog.setConfirmListener(new MyDialog.ConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            buyForunPay("");
                            roundCornerDialog.dismiss();
                        }
                    });
                    roundCornerDialog.show();
                }

            }

            @Override
            public void onFail(Object o) {
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
            }
        }, mContext, true, false, "订单生成中..."), map);
        HttpManager.getInstance().isContinue(subjectPost);
    }

    /**
     * Creates an order on the Xorder endpoint for the restored image's URL and only stores the
     * reply in obj. The save button later reads obj's order_id and allprice from it.
     */
    private void buy(String photo_url) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("photo_url", photo_url);
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                // obj is replaced on each call, so the save button always uses the reply to the
                // most recent buy.
                obj = JSONUtils.getAsJsonObject(o);
            }

            @Override
            public void onFail(Object o) {
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
            }
        }, mContext, true, false, "订单生成中..."), map);
        HttpManager.getInstance().Xorder(subjectPost);
    }

    /**
     * Uses the same Xorder endpoint as buy but acts on the reply at once. A non-zero order_id
     * opens the pay screen under request code 20 with an empty imgSrc. A zero order_id means
     * nothing to pay, so bitmapOut is saved straight away, subject to the click throttle.
     */
    private void buyForunPay(String photo_url) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("photo_url", photo_url);
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                JsonObject objj = JSONUtils.getAsJsonObject(o);
                if (!"0".equals(objj.get("order_id").toString()) && !"0.0".equals(objj.get("order_id").toString())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", objj.get("order_id").getAsString());
                    bundle.putString("price", objj.get("allprice").getAsString());
                    bundle.putString("imgSrc", "");
                    StartActivityUtil.startActivityForResultByA(PhotoRepairActivity.this, XOrderPayMoneyActivity.class, bundle, 20);
                } else {
                    if (isClickAllowed()) {
                        saveImageToGallery(PhotoRepairActivity.this, bitmapOut);
                    }else{
                        Toast.makeText(PhotoRepairActivity.this, "正在保存中", Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFail(Object o) {
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
            }
        }, mContext, true, false, "订单生成中..."), map);
        HttpManager.getInstance().Xorder(subjectPost);
    }

    /**
     * Results arrive on three channels: 21 (pay from save, ignored), 20 (pay from buyForunPay),
     * and any other code for the picker (1) or the cropper (2).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {

        } else if (requestCode == 20) {
            // A "pay" flag of "1" counts as paid. With "Y", this code was reached from the save
            // path, so only the button is relabelled. Otherwise the payment was for restoration,
            // so the right button is hidden and the picker opens.
            if ("1".equals(SPUtils.get(PhotoRepairActivity.this, "pay", "0").toString())) {

                if ("Y".equals(objs.get("is_continue").getAsString())) {
                    txt_right.setText("保存");
                } else {
                    txt_right.setVisibility(View.GONE);
                    SelectPicUtil.selectPic(PhotoRepairActivity.this, 1, 1);
                }

            }


        }
        else {
            Bitmap bm_start;
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // Only the first selected item is used; the picker is opened for one image.
                    selUri = Matisse.obtainResult(data).get(0);
                    selPic = getRealFilePath(this, selUri);
                    Log.d("IIIIIMG0", selUri + "");
                    Log.d("IIIIIMG1", selPic + "");
                    bm_start = BitmapFactory.decodeFile(selPic);
                    // An undecodable image stops the flow here, so nothing is compressed or
                    // uploaded.
                    if (bm_start == null) {
                        ToastUtil.getInstance().showErrorMsg("图片读取失败");
                        return;
                    }
                    img_.setImageBitmap(bm_start);
                    // The original is shown at once, then compressed to a file of about 100 KB or
                    // less and uploaded.
                    upImgRequest(compressImage(bm_start));
                } else if (requestCode == 2) {
                    //剪裁返回
                    String path = getFilesDir().getPath();
                    try {
                        // Cropper result: the image is decoded from SelectPicUtil.tempUri, and a
                        // read error is only logged.
                        bm_start = ImageCompress.getBitmapFormUri(this, SelectPicUtil.tempUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending poll stops showRunnable from rescheduling itself after the activity
        // is destroyed.
        handler.removeCallbacks(showRunnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving with the back key resets "pay" to "0" before the screen closes. Returning
            // false reports the key as not consumed.
            SPUtils.put(this, "pay", "0");
            this.finish();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then lowers the quality in steps of 10 until the
     * data fits. The result is written to the external storage root under a name made from the
     * current time to the second. The file carries a .png name but holds the JPEG bytes from baos.
     */
    public File compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        try {
            // The size test uses integer division, so data stops shrinking once below 103,424
            // bytes (101 × 1024). At most ten reductions run; at quality 0 the loop ends whatever
            // the size. For example, 300 KB at 100 and 180 KB at 90 both repeat, and 95 KB at 80
            // stops.
            while (baos.toByteArray().length / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩,质量最低到0
                baos.reset();// 重置baos即清空baos
                options -= 10;// 每次都减少10
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); //设置日期格式
        String date = sdf.format(new java.util.Date(System.currentTimeMillis())); //取时间

        // Two calls within the same second produce the same name, and the second write replaces
        // the first.
        File file = new File(Environment.getExternalStorageDirectory(), date + ".png");//将要保存图片的路径

        try {
            // Open and write errors are only logged, and the File is returned either way.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("=-=-=-=-=-", "compressImage: " + file);
        return file;
    }

    /***
     * 图片上传
     *
     * @param file 要上传的图片文件
     */
    private void upImgRequest(File file) {
        // Posts the token and image file as an upload. On reply code 0 it builds the signed
        // createTask body from the returned data and starts createTask. Other codes end silently,
        // while onFinish still closes the dialog.
        try {
            RequestParams params = new RequestParams();
            params.put("token", token);
            params.put("img", file);
            Log.d("IIIIIMG", "" + file);
            HttpUtils.postUpload("http://api.example/app.php/Photo/send_qiniu", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    loadingDialog.setTitle("上传中");
                    loadingDialog.show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseString);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        String data = jsonObject.optString("data");
                        if (code == 0) {
                            // Once an upload succeeds, the pick button is hidden for the rest of
                            // the session.
                            sel_pic.setVisibility(View.GONE);

                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String date = sDateFormat.format(new java.util.Date());
                            JSONObject jsonobj = null;

                            jsonobj = new JSONObject(data);
                            String url = jsonobj.getString("url");
                            Log.d("IIIIIMG", url + "==");
                            try {
                                jsonobj.put("imgLink", "" + url);
                                jsonobj.put("imgMd5", 1);
                                // The time is formatted and then parsed back by dateToStamp,
                                // giving whole seconds since the epoch as text.
                                jsonobj.put("timeStamp", dateToStamp(date));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String s = jsonobj.toString();
                            // The signature input is the endpoint address directly followed by the
                            // JSON text of the body.
                            String shortUrl = "http://nwdn.bigwinepot.com/rs2c/createTask" + s;

                            // Base64.DEFAULT wraps output every 76 characters and ends with a
                            // newline. The body is sent in that wrapped form.
                            postData = Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
                            // The key is the Base64 of address plus JSON, followed by a constant
                            // suffix. The next line strips every newline, including those inside
                            // the Base64 part, so the digest covers the characters alone.
                            String MD5Key = Base64.encodeToString(shortUrl.trim().getBytes(), Base64.DEFAULT) + "YOUR_SECRET_KEY".replaceAll("\n", "").trim();
                            md5Str = MD5(MD5Key.trim().replaceAll("\n", ""));

                            createTask();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.getInstance().showErrorMsg("上传失败");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 对字符串做MD5，返回小写十六进制串
     *
     * @param info 待计算的字符串
     * @return MD5值，出错时返回空串
     */
    private static String MD5(String info) {
        try {
            String encry = info.trim();
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII input.
            byte[] b = md.digest(encry.getBytes());

            // 每个字节转成两位十六进制，不足两位补0
            StringBuilder sb = new StringBuilder();
            for (byte aB : b) {
                // Masking with 0xFF treats the byte as unsigned. For example, byte -1 becomes 255
                // and prints as "ff"; without the mask, toHexString would give "ffffffff".
                int v = aB & 0xFF;
                String strByte = Integer.toHexString(v);// 字节转十六进制
                if (strByte.length() < 2) {
                    sb.append(0);
                }

                sb.append(strByte);
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /***
     * 时间戳转换
     * @param time 格式为 yyyy-MM-dd HH:mm:ss 的时间
     * @return 秒级时间戳
     * @throws ParseException
     */
    public static String dateToStamp(String time) throws ParseException {
        // Parsing uses the default time zone, the same zone the callers formatted with, so the
        // round trip gives the current epoch seconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(time);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        // Integer division drops the milliseconds. For example, a getTime of 1,234,567 ms yields
        // "1234".
        long ts = date.getTime() / 1000;
        return String.valueOf(ts);
    }

    /**
     * Runs on a new thread because Android does not allow network I/O on the main thread. It posts
     * postData with the token and md5 headers, reads taskid from the data object of the reply, and
     * then calls getTaskMd5 on the same thread.
     */
    private void createTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                // 创建httppost
                HttpPost httppost = new HttpPost(HttpUtils.url("http://nwdn.bigwinepot.com/rs2c/createTask"));
                Log.d("POSTDATA", "URL：" + "http://nwdn.bigwinepot.com/rs2c/createTask");
                Log.d("POSTDATA", "POSTDATA：" + postData);
                Log.d("POSTDATA", "MD5：" + md5Str);
                try {
                    StringEntity entityss = new StringEntity(postData);
                    httppost.setEntity(entityss);
                    httppost.setHeader("token", "YOUR_APP_TOKEN");
                    httppost.setHeader("md5", "" + md5Str);

                    HttpResponse response;
                    response = httpclient.execute(httppost);

                    String strResult = EntityUtils.toString(response.getEntity());
                    System.out.println(strResult);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(strResult);
                        JSONObject jsob = new JSONObject(jsonObject.getString("data"));
                        taskid = jsob.getString("taskid");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    loadingDialog.dismiss();

                    // This must come after taskid is set, because getTaskMd5 reads it and replaces
                    // the postData and md5Str just used.
                    getTaskMd5();

                    Log.d("POSTDATA", "RESULE：" + strResult);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the polling body from taskid and a timestamp, signs it with the getTask address the
     * same way upImgRequest signs for createTask, and replaces postData and md5Str. It then posts
     * showRunnable to start polling.
     */
    private void getTaskMd5() {
        SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String date2 = sDateFormat2.format(new java.util.Date());
        JSONObject jsonobj2 = new JSONObject();

        try {
            jsonobj2.put("taskid", taskid);
            // The timestamp is fixed here, so every poll reuses one body and one signature.
            jsonobj2.put("timeStamp", dateToStamp(date2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String s2 = jsonobj2.toString();
        String shortUrl2 = "http://nwdn.bigwinepot.com/rs2c/getTask" + s2;
        postData = Base64.encodeToString(s2.getBytes(), Base64.DEFAULT);
        String MD5Key2 = Base64.encodeToString(shortUrl2.trim().getBytes(), Base64.DEFAULT) + "YOUR_SECRET_KEY".replaceAll("\n", "").trim();
        md5Str = MD5(MD5Key2.trim().replaceAll("\n", ""));

        handler.post(showRunnable);
    }

    /**
     * Created during construction of the activity on the main thread, so it is bound to the main
     * looper and showRunnable runs there.
     */
    Handler handler = new Handler();
    // 每5秒轮询一次修复任务状态
    Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            // Each tick schedules the next one before working, so polling repeats every 5 seconds
            // until removeCallbacks runs. Each tick starts a new getTask thread, even if the
            // previous one has not finished.
            handler.postDelayed(showRunnable, 5000);
            getTask();
        }
    };


    /**
     * Shows the progress dialog, then posts the signed request on a new thread. With reply code
     * "0", phase 7 is the value on which output_url is read: polling stops, the image is
     * downloaded, and the UI is updated. Phases above 7, or any other code, stop polling without a
     * result. Lower phases leave polling running.
     */
    private void getTask() {
        loadingDialog.setTitle("图片修复中");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient2 = new DefaultHttpClient();
                HttpPost httppost2 = new HttpPost(HttpUtils.url("http://nwdn.bigwinepot.com/rs2c/getTask"));
                try {
                    StringEntity entityss2 = new StringEntity(postData);
                    httppost2.setEntity(entityss2);
                    httppost2.setHeader("token", "YOUR_APP_TOKEN");
                    httppost2.setHeader("md5", "" + md5Str);

                    HttpResponse response;
                    response = httpclient2.execute(httppost2);

                    String strResult2 = EntityUtils.toString(response.getEntity());
                    System.out.println(strResult2);
                    try {
                        JSONObject jsonObject = new JSONObject(strResult2);
                        String code = jsonObject.getString("code");
                        String data = jsonObject.getString("data");
                        if ("0".equals(code)) {
                            JSONObject job = new JSONObject(data);
                            final int phase = job.getInt("phase");
                            if (phase == 7) {
                                handler.removeCallbacks(showRunnable);
                                try {
                                    outUrl = job.getString("output_url");
                                    // The download runs on this background thread, before any UI
                                    // work is queued.
                                    bitmapOut = getBitmap(job.getString("output_url"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {
                                            Looper.prepare();
                                            // The first queued UI task shows the result in place
                                            // of the original, reveals the save controls, closes
                                            // the dialog and announces success.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (bitmapOut != null) {
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    URL url = new URL(job.getString("output_url"));

                                                                } catch (MalformedURLException e) {
                                                                    e.printStackTrace();
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }

                                                            }
                                                        }).start();


                                                        img_later.setImageBitmap(bitmapOut);
                                                    }
                                                    txtTitle.setText("处理结果");
                                                    img_.setVisibility(View.GONE);
                                                    save_pic.setVisibility(View.VISIBLE);
                                                    img_later.setVisibility(View.VISIBLE);
                                                    txt_right.setVisibility(View.VISIBLE);
                                                    txt_right.setText("保存");
                                                    loadingDialog.dismiss();
                                                    Toast.makeText(PhotoRepairActivity.this, "修复成功", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            // Queued after the first task, so it runs second on
                                            // the main thread. Unless isSuccess is already "1", it
                                            // creates an order for the result through buy, so obj
                                            // is ready when save is pressed.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if ("1".equals(SPUtils.get(PhotoRepairActivity.this, "isSuccess", "0").toString())) {
                                                        bitmapOut1 = bitmapOut;
                                                    } else {
                                                        buy(outUrl);

                                                    }

                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        Looper.myLooper().quitSafely();
                                        Looper.loop();
                                    }
                                }).start();

                            } else if (phase > 7) {
                                handler.removeCallbacks(showRunnable);
                            }
                        } else {
                            handler.removeCallbacks(showRunnable);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.d("POSTDATA", "RESULE：" + strResult2);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sizes the read buffer from the reported content length, with a minimum of 8192. For example,
     * 50,000 bytes gives a 50,000-byte buffer, and an unknown length (-1) gives 8192. Any failure
     * is logged and returns null.
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();

            int length = conn.getContentLength();

            conn.connect();
            // 获得图像的字符流
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, Math.max(length, 8192));
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();// 关闭流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Writes the bitmap as PNG to the external storage root, named with the current milliseconds.
     * Returns the absolute path, or null if an IO error occurs.
     */
    public String saveImage(Bitmap image) {
        String saveDir = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(dir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Work runs on a new thread and the method returns false at once. The real outcome is reported
     * only by toast. The PNG goes to a "dearxy" folder under the external root, is inserted into
     * MediaStore, and a scan broadcast is sent.
     */
    public boolean saveImageToGallery(final Context context, final Bitmap image) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                String saveDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + File.separator + "dearxy";
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdir();//在外部存储根目录下创建"dearxy"文件夹
                }
                final String fileName = System.currentTimeMillis() + ".png";
                File file = new File(dir, fileName);

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so Android ignores the quality argument of 0.
                    boolean success = image.compress(Bitmap.CompressFormat.PNG, 0, fos);
                    fos.flush();
                    fos.close();

                    if (success) {
                        // Looper.prepare lets this worker thread create a Toast. The Looper.loop
                        // call at the end of each branch then runs that thread's message queue so
                        // the toast is shown.
                        Looper.prepare();
                        Toast.makeText(PhotoRepairActivity.this, "保存成功", Toast.LENGTH_LONG).show();
                        try {
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    file.getAbsolutePath(), fileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        //保存图片后发送广播通知更新数据库
                        Uri uri = Uri.fromFile(new File(file.getPath()));
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        // After a successful save, the screen closes.
                        finish();
                        loadingDialog.dismiss();
                        Looper.loop();


                    } else {
                        Looper.prepare();
                        loadingDialog.dismiss();
                        Toast.makeText(PhotoRepairActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                        Looper.loop();

                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }).start();

        // Always false, because the save has only been started when this returns.
        return false;
    }

}
