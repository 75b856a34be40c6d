package com.alverex.chicun.view.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverex.chicun.R;
import com.alverex.chicun.base.BaseActivity;
import com.common.glide.GlideUtils;

/**
 * Shows what the caller hands over: the picture at "path" (a file or a url) under the "title", or
 * under the screen's label when there is none. The tool screens show the same.
 */
public class ResultActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_result;
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initEventAndData() {
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String title = extras.getString("title");
        ((TextView) findViewById(R.id.txt_title)).setText(title == null ? getTitle() : title);
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (extras.getString("path") != null) {
            GlideUtils.showImageView(this, null, extras.getString("path"), (ImageView) findViewById(R.id.img));
        }
    }
}
