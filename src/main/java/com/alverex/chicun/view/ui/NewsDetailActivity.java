/*
 * Loads one article from the server by the id passed in the intent and fills the title and content
 * views with it. There is no presenter: the request is built and sent in initEventAndData, and the
 * answer is parsed straight into a QuestionBean.
 */
package com.alverex.chicun.view.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alverex.chicun.R;
import com.alverex.chicun.base.BaseActivity;
import com.alverex.chicun.domain.QuestionBean;
import com.alverex.chicun.http.HttpManager;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.net.util.JSONUtils;
import com.common.util.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the article whose id the "id" extra holds.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void createPresenter() {

    }

    @Override
    protected void initEventAndData() {
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Map<String, Object> map = new HashMap<>();
        // A missing extra puts null in the map, which HttpManager sends as the text "null".
        map.put("article_id", getIntent().getStringExtra("id"));
        SubjectPost subjectPost = new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                // The answer's data has to hold an article_msg object, and Gson maps its id, title
                // and content fields onto QuestionBean by name. The content is HTML, rendered
                // through Html.fromHtml into the content view.
                QuestionBean bean = new Gson().fromJson(JSONUtils.getAsJsonObject(o).getAsJsonObject("article_msg"), QuestionBean.class);
                ((TextView) findViewById(R.id.txt_title)).setText(bean.title);
                ((TextView) findViewById(R.id.txt_content)).setText(Html.fromHtml(bean.content));
            }

            @Override
            public void onFail(Object o) {
                // A failure only shows a toast; the title and content views stay as the layout
                // left them.
                ToastUtil.getInstance().showErrorMsg(o.toString());
            }

            // Start and complete need no work here, unlike PayOrderPresenter, which drives its
            // view's progress from them.
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {

            }
        }, this, true, true, "获取详情..."), map);
        HttpManager.getInstance().getArticleMsg(subjectPost);
    }
}
