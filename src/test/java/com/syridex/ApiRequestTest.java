/*
 * Tests ApiRequest's caching, cancellation and server status codes against a local HttpServer
 * whose responses each test queues, while every event posted on EventBus is recorded. Each request
 * takes the next queued answer. An empty queue yields a 500 with no body, which is how tests
 * produce a network failure. Results reach the results list through the collect callback, and
 * waitForResults waits for them before the assertions check count and order.
 */
package com.syridex;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.core.AppConfig;
import com.syridex.core.bean.Selfinfo;
import com.syridex.englishnew.bean.BookListData;
import com.syridex.lib.task.InitTask;
import com.syridex.network.ApiRequest;
import com.syridex.network.ApiUrls;
import com.syridex.network.exception.RequestException;
import com.syridex.network.exception.ApiException;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.ErrorCodeEvent;
import com.syridex.rx.event.LoginEvent;
import com.syridex.rx.event.LogoutEvent;
import com.syridex.rx.event.RequestEndEvent;
import com.syridex.core.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ApiRequest against an endpoint that answers what each test lines up, and against the stand-in
 * server for the sign-in that some answers call for.
 */
public class ApiRequestTest extends AppTest {
    private HttpServer endpoint;
    private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<>();
    private String url;
    private final List<Object> results = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private Disposable listening;

    @Before
    public void startEndpoint() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // URL.
        endpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        endpoint.createContext("/", exchange -> {
            String answer = answers.poll();
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is used for the bodiless
            // 500.
            exchange.sendResponseHeaders(answer == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        endpoint.start();
        url = "http://127.0.0.1:" + endpoint.getAddress().getPort() + "/api";
        // Listening on Object.class records every event of the test in posting order; stopEndpoint
        // disposes it.
        listening = EventBus.getInstance().toObservable(Object.class).subscribe(events::add);
    }

    @After
    public void stopEndpoint() {
        listening.dispose();
        endpoint.stop(0);
    }

    private static String answer(int code, String data) {
        // Builds the response envelope. answer(1, "null") gives code 1, message m1, a hash and
        // null data, and m1 is the message code1IsAnErrorWithTheServersMessage expects.
        return "{\"code\":" + code + ",\"message\":\"m" + code + "\",\"hash\":\"h\",\"data\":" + data + "}";
    }

    private ApiRequest books(boolean cacheOnly) {
        // Cached book-list request for page 1; cacheOnly switches on the cache-only mode that the
        // first test checks.
        return ApiRequest.create(ApiRequest.TYPE_1, url).setCache(true).setCacheOnly(cacheOnly)
                .setType(new TypeToken<BookListData>() {}.getType())
                .addParams("action", "all_click_reading_book", "p", "1");
    }

    private ApiCallback<Object> collect() {
        return new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // A book list is recorded as its first book's name, so results read like first,
                // second. Other results are stored as they are.
                results.add(result instanceof BookListData
                        ? ((BookListData) result).getBook_list().get(0).getItem_name() : result);
            }

            @Override
            public void onEmpty() {
                results.add("empty");
            }

            // Records the throwable without calling super, so a failure through this callback
            // posts no RequestEndEvent itself.
            @Override
            public void onError(Throwable e) {
                results.add(e);
            }
        };
    }

    private static String list(String name) {
        return "{\"book_list\":[{\"id\":1,\"item_name\":\"" + name + "\"}]}";
    }

    /**
     * After the count is reached, 300 ms more pass so that any extra late result shows up in the
     * size assertion that follows.
     */
    private void waitForResults(int count) {
        waitFor(() -> results.size() >= count);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private long ends() {
        return events.stream().filter(e -> e instanceof RequestEndEvent).count();
    }

    @Test
    public void theCacheAnswersFirstThenTheNetworkAndCacheOnlyAnswersOnce() {
        // With the cache empty only the network answers, giving one result, and one end event for
        // this loading request.
        answers.add(answer(0, list("first")));
        books(false).execute(collect().setShowLoading(true));
        waitForResults(1);
        assertEquals(1, results.size());
        waitFor(() -> ends() == 1);

        answers.add(answer(0, list("second")));
        // Now the cache answers first with the stored name, then the network with the new one:
        // first, first, second.
        books(false).execute(collect());
        waitForResults(2);
        assertEquals(Arrays.asList("first", "first", "second"), results);

        // the network fails: the cache has answered, and the request ends
        results.clear();
        // Nothing is queued, so this request gets the 500. Because this callback shows loading,
        // the end count goes from 1 to 2.
        books(false).execute(collect().setShowLoading(true));
        waitFor(() -> ends() == 2);
        waitForResults(1);
        assertEquals(Arrays.asList("second"), results);

        // cache only: one answer, the network's, or the cache's when the network fails
        results.clear();
        answers.add(answer(0, list("third")));
        // The first cache-only request is answered by the network with third. The second finds the
        // queue empty and gets the cached third.
        books(true).execute(collect());
        waitForResults(1);
        books(true).execute(collect());
        waitForResults(2);
        assertEquals(Arrays.asList("third", "third"), results);
    }

    @Test
    public void withoutCacheAFailedStatusIsAnError() {
        // No answer is queued and there is no cache, so the 500 must reach onError as a
        // RequestException.
        ApiRequest.create(ApiRequest.TYPE_1, url).setType(Selfinfo.class).execute(collect());
        waitForResults(1);
        assertTrue(results.get(0) instanceof RequestException);
    }

    @Test
    public void aCancelledRequestOrOneOfAClosedScreenAnswersNothing() {
        answers.add(answer(0, list("first")));
        // Cancelled at once, so its queued answer must not reach onSuccess.
        books(false).execute(collect()).cancel();
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        answers.add(answer(0, list("second")));
        // Tied to the screen that is destroyed right after. The 800 ms wait gives a late answer
        // time to arrive, and only empty may have been recorded.
        ApiRequest.create(screen.get(), ApiRequest.TYPE_1, url).setType(new TypeToken<BookListData>() {}.getType())
                .execute(collect());
        screen.destroy();
        long end = System.currentTimeMillis() + 800;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(results.stream().noneMatch(r -> r instanceof String && !r.equals("empty")));
    }

    @Test
    public void code1IsAnErrorWithTheServersMessage() {
        answers.add(answer(1, "null"));
        ApiRequest.create(ApiRequest.TYPE_1, url).execute(collect());
        waitForResults(1);
        assertTrue(results.get(0) instanceof ApiException);
        assertEquals("m1", ((ApiException) results.get(0)).getMessage());
    }

    @Test
    public void code10SignsInThroughAutoSignin() {
        // Code 10 is expected to start a sign-in: user info is set, a LoginEvent is posted and a
        // cookie starting with session= is stored.
        answers.add(answer(10, "null"));
        ApiRequest.create(ApiRequest.TYPE_1, url).execute(collect());
        waitFor(() -> AppConfig.selfinfo != null);
        waitFor(() -> events.stream().anyMatch(e -> e instanceof LoginEvent));
        assertTrue(PrefsHelper.getInstance().getString("cookie", "").startsWith("session="));
    }

    @Test
    public void code1000SignsOutAndInAgain() {
        // An existing session and user are set first so the test can see both replaced.
        PrefsHelper.getInstance().putString("cookie", "session=old");
        AppConfig.selfinfo = new Selfinfo();
        answers.add(answer(1000, "null"));
        ApiRequest.create(ApiRequest.TYPE_1, url).execute(collect());
        waitFor(() -> events.stream().anyMatch(e -> e instanceof LoginEvent));
        // a user who did not sign up automatically is told of the sign-out
        assertTrue(events.get(0) instanceof LogoutEvent);
        // The new user comes from an automatic sign-up, and the old cookie is gone.
        assertTrue(AppConfig.selfinfo.auto_signup);
        assertTrue(!PrefsHelper.getInstance().getString("cookie", "").equals("session=old"));
    }

    @Test
    public void code2000IsAnnounced() {
        answers.add(answer(2000, "null"));
        ApiRequest.create(ApiRequest.TYPE_1, url).execute(collect());
        // The test passes once an ErrorCodeEvent is posted for code 2000.
        waitFor(() -> events.stream().anyMatch(e -> e instanceof ErrorCodeEvent));
    }

    @Test
    public void aNewBaseMovesEveryUrl() {
        // startApp set a new base and called resetUrls, so every derived URL must now start with
        // that base.
        assertTrue(ApiUrls.planUrl.startsWith(ApiUrls.baseUrl) && ApiUrls.buyUrl.startsWith(ApiUrls.baseUrl)
                && ApiUrls.prebuyUrl.startsWith(ApiUrls.baseUrl));
    }

    @Test
    public void aSignInKeepsTheCookieAndTheUserForTheNextStart() {
        // After a direct sign-in, the user and cookie are set. The user is then cleared and
        // InitTask is run, which must restore it from what was stored.
        ApiRequest.autoSignIn(null);
        waitFor(() -> AppConfig.selfinfo != null);
        assertTrue(PrefsHelper.getInstance().getString("cookie", "").startsWith("session="));
        AppConfig.selfinfo = null;
        new InitTask(RuntimeEnvironment.getApplication()).run();
        assertTrue(AppConfig.selfinfo.auto_signup);
    }
}
