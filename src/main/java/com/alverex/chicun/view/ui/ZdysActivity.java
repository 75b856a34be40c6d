/*
 * Lets the user resize a photo to a chosen pixel size. It shows the photo passed in by path and
 * uri, with its dimensions and file size, and offers six preset sizes in a single-choice grid plus
 * fields for a custom width and height. On confirm it opens the UCrop cropper locked to the chosen
 * aspect ratio and capped at that size, writing to a new file under external storage. The cropped
 * file's path is then passed to ResultActivity. Picking another photo replaces selPic and selUri,
 * which all later steps read.
 */
package com.alverex.chicun.view.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.glide.GlideUtils;
import com.common.util.FileUtils;
import com.common.util.StartActivityUtil;
import com.common.util.ToastUtil;
import com.alverex.chicun.R;
import com.alverex.chicun.adapter.CommonSelAdapter;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.domain.CommonSelBean;
import com.alverex.chicun.util.SelectPicUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZdysActivity extends BaseActivity {
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.txt_info)
    TextView txtInfo;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.et_one)
    EditText etOne;
    @BindView(R.id.et_two)
    EditText etTwo;
    @BindView(R.id.et_three)
    EditText etThree;
    @BindView(R.id.et_four)
    EditText etFour;

    private List<CommonSelBean> list = new ArrayList<>();
    private CommonSelAdapter commonSelAdapter;
    /**
     * Source image handed to the cropper, while selPic holds the file path used for display,
     * bounds decoding and the empty check.
     */
    private Uri selUri;
    /**
     * Starts empty, and onViewClicked refuses to crop while it stays empty.
     */
    private String selPic = "";

    @Override
    protected int getLayout() {
        return R.layout.activity_zdys;
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initEventAndData() {
        txtTitle.setText("指定大小");
        selPic = getIntent().getExtras().getString("path");
        selUri = Uri.parse(getIntent().getExtras().getString("uri"));
        GlideUtils.showImageView(this, null, selPic, img);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight are filled without allocating
        // pixel data.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selPic, options);

        int h = options.outHeight;
        int w = options.outWidth;

        // Size is shown in kilobytes by dividing the byte count by 1024, so a 204800-byte file
        // gives 200.
        txtInfo.setText("图片信息: 尺寸" + w + "X" + h + "PX  大小" + (FileUtils.getFileSize(selPic) / 1024) + "Kb");

        // onViewClicked maps these labels back to sizes by list position. Reordering or inserting
        // presets here must therefore be mirrored in the index chain there.
        list.add(new CommonSelBean("一寸295*413PX"));
        list.add(new CommonSelBean("一寸260*378PX"));
        list.add(new CommonSelBean("一寸390*567PX"));
        list.add(new CommonSelBean("二寸413*579PX"));
        list.add(new CommonSelBean("二寸413*531PX"));
        list.add(new CommonSelBean("二寸413*626PX"));

        // Starts with the first preset chosen so that a size is always selected.
        list.get(0).isSel = true;

        recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        commonSelAdapter = new CommonSelAdapter(R.layout.item_common_sel, list);
        recyclerview.setAdapter(commonSelAdapter);
        commonSelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing every flag before setting the tapped one keeps exactly one preset
                // selected. notifyDataSetChanged redraws all cells because the old selection could
                // be anywhere.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isSel = false;
                }
                list.get(position).isSel = true;
                commonSelAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.txt_back, R.id.txt_set, R.id.sel_pic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.sel_pic:
                SelectPicUtil.selectPic(this, 1, 1);
                break;
            case R.id.txt_set:
                if ("".equals(selPic)) {
                    ToastUtil.getInstance().showErrorMsg("未检测到图片");
                } else {
                    // Both of these fields must be non-empty before cropping can start.
                    if ("".equals(etThree.getText().toString())) {
                        ToastUtil.getInstance().showErrorMsg("请输入图像起始大小");
                    } else if ("".equals(etFour.getText().toString())) {
                        ToastUtil.getInstance().showErrorMsg("请输入图像起始大小");
                    } else {
                        // 10 by 10 is kept only if no preset flag is set, which the selection
                        // logic above never allows.
                        int w = 10;
                        int h = 10;

                        // Custom sizes win only when both width and height are filled. With either
                        // one blank, the selected preset decides; for example, the fourth preset
                        // gives 413 by 579.
                        if (TextUtils.isEmpty(etOne.getText().toString().trim()) || TextUtils.isEmpty(etTwo.getText().toString().trim())) {
                            if (list.get(0).isSel) {
                                w = 295;
                                h = 413;
                            } else if (list.get(1).isSel) {
                                w = 260;
                                h = 378;
                            } else if (list.get(2).isSel) {
                                w = 390;
                                h = 567;
                            } else if (list.get(3).isSel) {
                                w = 413;
                                h = 579;
                            } else if (list.get(4).isSel) {
                                w = 413;
                                h = 531;
                            } else if (list.get(5).isSel) {
                                w = 413;
                                h = 626;
                            }
                        } else {
                            // Text that is not a whole number throws NumberFormatException here,
                            // and it is not caught.
                            w = Integer.valueOf(etOne.getText().toString().trim());
                            h = Integer.valueOf(etTwo.getText().toString().trim());
                        }

                        // Output goes to the external storage root under a name made from the
                        // current time in milliseconds, so each crop writes a new file.
                        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
                        // With 295 by 413, the crop frame keeps a 295:413 ratio and the result is
                        // scaled down to at most 295 by 413 pixels.
                        UCrop ucrop = UCrop.of(selUri, uri)
                                .withAspectRatio(w, h) //设置裁剪框的宽高比例
                                .withMaxResultSize(w, h);//设置裁剪后的图片的最大宽高

                        UCrop.Options options = new UCrop.Options();
                        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
                        // With the bottom controls hidden, gestures are the only way to scale and
                        // rotate.
                        options.setHideBottomControls(true);
                        options.setToolbarColor(ActivityCompat.getColor(mContext, R.color.colorPrimary));//设置标题栏颜色
                        options.setStatusBarColor(ActivityCompat.getColor(mContext, R.color.colorPrimary));//设置状态栏颜色

                        ucrop.withOptions(options);
                        ucrop.start(this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current photo unchanged.
        if (resultCode == RESULT_OK) {
            // Request code 1 is treated as a photo-pick result, and only the first uri Matisse
            // returns is used.
            if (requestCode == 1) {//图片选择
                selUri = Matisse.obtainResult(data).get(0);
                selPic = getRealFilePath(this, selUri);
                GlideUtils.showImageView(this, null, selPic, img);

                // Repeats the bounds-only decode from startup to refresh the dimensions and size
                // for the new photo.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selPic, options);

                int h = options.outHeight;
                int w = options.outWidth;

                txtInfo.setText("图片信息: 尺寸" + w + "X" + h + "PX  大小" + (FileUtils.getFileSize(selPic) / 1024) + "Kb");
            } else if (requestCode == UCrop.REQUEST_CROP) {//图片裁剪
                //获取图片剪裁后输出的Uri
                Uri resultUri = UCrop.getOutput(data);
                //获取到图片的真实路径
                String path = ZdysActivity.this.getRealFilePath(mContext, resultUri);
                // The resolved path of the cropped image is the only data handed to
                // ResultActivity.
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                StartActivityUtil.startActivity(this, ResultActivity.class, bundle);
            }
        }
    }
}
