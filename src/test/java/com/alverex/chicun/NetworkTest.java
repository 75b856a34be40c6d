/*
 * Checks HttpManager's request flow and NewsDetailActivity against TestServer. Requests built by
 * article record each listener callback in the shared events list. Tests wait until "complete"
 * appears before comparing the recorded order. A reply with code zero reaches onNext with its
 * data, while a non-zero code and a refused connection both reach onFail with a message, and
 * onComplete follows in every case shown.
 */
package com.alverex.chicun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alverex.chicun.http.HttpManager;
import com.alverex.chicun.view.ui.NewsDetailActivity;
import com.common.net.entity.SubjectPost;
import com.common.net.listener.HttpOnNextListener;
import com.common.net.subscribers.ProgressSubscriber;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/** The network layer and the article screen, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Synchronized because the listener callbacks and the test thread both touch it. Tests clear
     * it between requests so each comparison sees one request's events only.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @Test
    public void theTermsLinkShowsTheServersArticle() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView content = MainActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                MainActivityTest.CONSENT);
        Spanned text = (Spanned) content.getText();
        // The first link opens the terms article, and the intent it starts is then used to build
        // the detail screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent next = shadowOf(main).getNextStartedActivity();

        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        final TextView shown = detail.findViewById(R.id.txt_content);
        TestServer.waitFor(() -> shown.getText().length() > 0);

        Properties articles = new Properties();
        // The relative path is resolved against the JVM working directory.
        articles.load(new InputStreamReader(new FileInputStream("stubs/server/articles.properties"), StandardCharsets.UTF_8));
        // The screen shows the article HTML as plain text, so tags are stripped with a regex and
        // whitespace is trimmed on both sides before comparing.
        assertEquals(articles.getProperty("37.content").replaceAll("<[^>]+>", "").trim(), shown.getText().toString().trim());
        assertEquals(articles.getProperty("37.title"), ((TextView) detail.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void anArticleTheServerLacksEndsInItsMessage() throws Exception {
        // Id 999 is one the server has no article for. The screen ends by showing the server's
        // message as a toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", "999");
        Robolectric.buildActivity(NewsDetailActivity.class, intent).setup();
        TestServer.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a SubjectPost for getArticleMsg with the id under "article_id", and routes each
     * callback into events.
     */
    private SubjectPost article(String id) {
        java.util.Map<String, Object> map = new java.util.HashMap<>();
        map.put("article_id", id);
        return new SubjectPost(new ProgressSubscriber<>(new HttpOnNextListener() {
            @Override
            public void onNext(Object o) {
                // Records data.article_msg.id, so "next 42" proves the reply belongs to the
                // requested article.
                events.add("next " + ((JsonElement) o).getAsJsonObject().getAsJsonObject("article_msg").get("id").getAsString());
            }

            @Override
            public void onFail(Object o) {
                events.add("fail " + o);
            }

            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        }, RuntimeEnvironment.getApplication(), false, false, ""), map);
    }

    @Test
    public void codeZeroHandsDataOnAndAnyOtherCodeItsMessage() throws Exception {
        HttpManager.getInstance().getArticleMsg(article("42"));
        TestServer.waitFor(() -> events.contains("complete"));
        // List equality checks both which callbacks ran and their order: start first, the result
        // next, complete last, and nothing extra.
        assertEquals(List.of("start", "next 42", "complete"), events);

        events.clear();
        // For article "0" the server answers with a non-zero code, which becomes onFail carrying
        // the message text.
        HttpManager.getInstance().getArticleMsg(article("0"));
        TestServer.waitFor(() -> events.contains("complete"));
        assertEquals(List.of("start", "fail 文章不存在", "complete"), events);
    }

    @Test
    public void noConnectionIsAFailureToo() throws Exception {
        String server = System.getProperty("host.api.photo-tools.example");
        int closed;
        // Binding port 0 gets a free port from the OS. Closing the socket at once leaves a port
        // where nothing listens, so connecting to it is refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The request's base URL is taken from this system property. The finally block restores
        // it, so later tests reach TestServer again even if the wait fails.
        System.setProperty("host.api.photo-tools.example", "http://127.0.0.1:" + closed);
        try {
            HttpManager.getInstance().getArticleMsg(article("42"));
            TestServer.waitFor(() -> events.contains("complete"));
        } finally {
            System.setProperty("host.api.photo-tools.example", server);
        }
        assertEquals(List.of("start", "fail 网络连接失败", "complete"), events);
    }
}
