/*
 * A single shared client turns each named API call into a form POST and routes the answer back
 * through the caller's ProgressSubscriber. Each public method only picks the controller and action
 * query that is appended to the base address, and post does the work. It copies the map into form
 * fields and sends the request. It then translates the start, finish, success and failure
 * callbacks into the subscriber's onStart, onComplete, onNext and onError.
 */
package com.alverex.chicun.http;

import com.common.net.entity.SubjectPost;
import com.common.net.subscribers.ProgressSubscriber;
import com.common.wx.HttpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/**
 * The app's API. Each call posts the SubjectPost's map as form fields; the server answers
 * {"code","msg","data"}: code 0 hands data to onNext, any other code hands msg to onFail, and so
 * does a failed connection.
 */
public class HttpManager {
    /**
     * The base address ends in '?', so each action string becomes its query, e.g. API +
     * "c=User&a=login".
     */
    private static final String API = "https://api.photo-tools.example/app.php?";
    private static HttpManager instance;
    private final AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Creates one instance lazily; synchronized so two threads calling at once cannot each create
     * their own.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void getArticleMsg(SubjectPost subjectPost) {
        post("c=Article&a=getArticleMsg", subjectPost);
    }

    public void version(SubjectPost subjectPost) {
        post("c=Index&a=version", subjectPost);
    }

    public void userLogin(SubjectPost subjectPost) {
        post("c=User&a=login", subjectPost);
    }

    public void delAccount(SubjectPost subjectPost) {
        post("c=User&a=delAccount", subjectPost);
    }

    public void isContinue(SubjectPost subjectPost) {
        post("c=Photo&a=is_continue", subjectPost);
    }

    public void Xorder(SubjectPost subjectPost) {
        post("c=Photo&a=Xorder", subjectPost);
    }

    public void getPayInfo(SubjectPost subjectPost) {
        post("c=Pay&a=getPayInfo", subjectPost);
    }

    @SuppressWarnings("unchecked")
    private void post(String action, SubjectPost subjectPost) {
        final ProgressSubscriber<Object> subscriber = subjectPost.getSubscriber();
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : subjectPost.getMap().entrySet()) {
            // Every value is sent as text via String.valueOf, so numbers go out in decimal form
            // and a null value goes out as the string "null".
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        client.post(HttpUtils.url(API + action), params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                subscriber.onStart();
            }

            @Override
            public void onFinish() {
                // onFinish follows either success or failure, so the subscriber's onComplete runs
                // after its onNext or onError.
                subscriber.onComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JsonObject answer;
                try {
                    // A body that is not a JSON object makes parsing throw; that becomes an
                    // onError with a parse-failure message instead of an exception leaving the
                    // callback.
                    answer = JsonParser.parseString(responseString).getAsJsonObject();
                } catch (RuntimeException e) {
                    subscriber.onError("数据解析失败");
                    return;
                }
                // Code 0 means success, and only the data member is passed on; e.g.
                // {"code":1,"msg":"..."} reaches onError with its msg text.
                if (answer.get("code").getAsInt() == 0) {
                    subscriber.onNext(answer.get("data"));
                } else {
                    subscriber.onError(answer.get("msg").getAsString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport errors and non-2xx statuses both end here with one fixed message; the
                // status and the body are not passed on.
                subscriber.onError("网络连接失败");
            }
        });
    }
}
