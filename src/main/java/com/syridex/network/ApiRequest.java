/*
 * Builds one API call through a chain of setters, runs it as a Flowable on an IO thread and hands
 * the decoded results to the caller's Subscriber. create() fixes the HTTP method from the request
 * type. The setters configure caching, the decoding type and the delivery thread. execute() has to
 * come last, because the subscription reads those fields when it runs. Inside execute() a cached
 * reply may be emitted first, then the network reply's code decides whether to go on, log out or
 * start autoSignIn, and some request types also store cookies and user info.
 */
package com.syridex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.core.AppConfig;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.AppUtils;
import com.syridex.lib.cache.ApiCache;
import com.syridex.lib.http.ApiRequestParams;
import com.syridex.lib.http.CookieHelper;
import com.syridex.lib.http.DeviceUtils;
import com.syridex.common.prefs.PrefsHelper;
import com.syridex.network.exception.ApiException;
import com.syridex.network.exception.RequestException;
import com.syridex.network.model.ApiResponse;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.ErrorCodeEvent;
import com.syridex.rx.event.LoginEvent;
import com.syridex.rx.event.LogoutEvent;

import okhttp3.Response;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.lang.reflect.Type;

/**
 * 网络请求类
 */

public class ApiRequest {
    public static final int TYPE_1 = 1; // GET
    public static final int TYPE_2 = 2; // POST
    public static final int TYPE_3 = 3; // POST，成功后保存cookie和用户信息
    public static final int TYPE_4 = 4; // GET，成功后退出登录
    public static final int TYPE_5 = 5; // POST
    public static final int TYPE_6 = 6; // POST，成功后保存cookie和用户信息
    public static final int TYPE_7 = 7; // GET，成功后保存cookie和用户信息
    public static final int TYPE_8 = 8; // POST，成功后保存cookie和用户信息
    /**
     * Replaced in the constructor through toMethod. After a successful reply it picks the
     * cookie-saving or logout branch.
     */
    private int requestType = TYPE_1;
    /**
     * May be null. When set, the subscription ends on DESTROY, and the same provider is passed on
     * to every autoSignIn this request starts.
     */
    private LifecycleProvider lifecycle;

    private boolean observeOnMain = true;
    private Subscriber callback;
    /**
     * When true, the body stored under request.getKey() is read before the network call, and the
     * new raw body replaces it after a code 0 or 10 reply.
     */
    private boolean useCache;
    private String tag;
    private Type responseType;
    private ApiRequestParams request;
    /**
     * With this true, the subscriber gets at most one value, at the end: the fresh value if one
     * was decoded, otherwise the cached one, because emission waits until just before onComplete.
     */
    private boolean cacheOnly;
    /**
     * Captured in doOnSubscribe; cancel() does nothing until it is set.
     */
    private Subscription subscription;


    private ApiRequest(LifecycleProvider lifecycle, int type, String url) {
        this.lifecycle = lifecycle;
        this.request = ApiRequestParams.create(toMethod(type), url);
    }


    /**
     * Records the type as a side effect. Types 2, 3, 5, 6 and 8 map to POST; every other value,
     * including unknown numbers, maps to GET. For example, TYPE_7 gives GET.
     */
    private String toMethod(int type) {
        requestType = type;
        String method = "GET";
        switch (type) {
            case TYPE_2:
            case TYPE_3:
            case TYPE_5:
            case TYPE_6:
            case TYPE_8:
                method = "POST";
        }
        return method;
    }

    public static ApiRequest create(LifecycleProvider lifecycle, int type, String url) {
        return new ApiRequest(lifecycle, type, url);
    }

    /**
     * Without a lifecycle the subscription is not ended automatically and lives until it
     * completes, fails or is cancelled.
     */
    public static ApiRequest create(int type, String url) {
        return create(null, type, url);
    }

    /**
     * autoSignIn passes a name followed by its value, as in "action", "auto_signin".
     */
    public ApiRequest addParams(String... params) {
        request.addParams(params);
        return this;
    }

    /**
     * If this is left null, nothing is decoded or emitted, and the subscriber only sees completion
     * or an error.
     */
    public ApiRequest setType(Type type) {
        responseType = type;
        return this;
    }

    public ApiRequest setCache(boolean use) {
        useCache = use;
        return this;
    }

    public ApiRequest setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ApiRequest setObserveOnMain(boolean flag) {
        observeOnMain = flag;
        return this;
    }

    public ApiRequest setCacheOnly(boolean cacheOnly) {
        this.cacheOnly = cacheOnly;
        return this;
    }

    /**
     * The Flowable is built and subscribed at once, so each call sends one request. Without
     * cacheOnly the order is: the cached value (if any), then the fresh value, then onComplete.
     */
    public <T> ApiRequest execute(@NonNull Subscriber<T> callback) {
        this.callback = callback;
        Flowable<T> observable = Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> e) throws Exception {
                //如果调用的时候设置了使用缓存 则先取出缓存
                T data = null;
                String cacheKey = null;
                if (useCache) {
                    cacheKey = request.getKey();
                    // A cached entry is only decoded when its code is 0 and responseType is set.
                    // Otherwise data stays null, and a network failure then ends in an error
                    // instead of a fallback.
                    String oldCache = ApiCache.getInstance().get(cacheKey);
                    //使用缓存 则对缓存中的数据进行解码，并根据解码出来的code码做相应处理
                    if (!TextUtils.isEmpty(oldCache)) {
                        ApiResponse response = ApiResponse.parse(oldCache);
                        //对请求带的hash参数进行赋值
                        request.putParam("hash", response.hash);
                        //正确
                        if (response.code == 0 && responseType != null) {
                            data = new Gson().fromJson(response.data, responseType);
                            if (!cacheOnly)
                                e.onNext(data);
                        }
                    }
                }

                // Stays null when the call throws. The exception is only printed, and the null
                // response is treated as a failure below.
                Response response = null;
                try {
                    DeviceUtils deviceUtils = DeviceUtils.getInstance();
                    // Auto-signup is on when nobody is logged in, or when the current user's
                    // selfinfo has auto_signup set.
                    deviceUtils.setAutoSignup(!AppConfig.isLoggedIn() || AppConfig.selfinfo.auto_signup);
                    response = deviceUtils.execute(request);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On failure, cached data is used as a fallback and the stream completes without
                // an error. Only when there is no cached value does the subscriber get a
                // RequestException, with "response is null" or the HTTP status.
                if (response == null || !response.isSuccessful()) {
                    if (response != null) response.close();
                    if (data != null) {
                        if (cacheOnly) e.onNext(data);
                        e.onComplete();
                    } else
                        e.onError(new RequestException(ApiRequest.this, response == null ? "response is null,please check network" : "http " + response.code()));
                } else {
                    //如果请求成功
                    handle:
                    if (response.isSuccessful()) {
                        //拿出response下的json
                        String json = response.body().string();
                        //将得到的json解码,包括得到的hash和data
                        ApiResponse bean = ApiResponse.parse(json);
                        //只有code为0或10时才继续处理数据
                        switch (bean.code) {
                            // Only code 0 or 10 goes on to saving, decoding and caching. Code 10
                            // starts an auto sign-in and still processes this reply. Code 1
                            // throws, and Flowable.create turns that into onError. Codes 1000 to
                            // 1002 log out. Code 2000 posts an ErrorCodeEvent. Any other code
                            // skips straight to completion.
                            case 0:
                                break;
                            case 1:
                                throw new ApiException(bean.message);
                            case 10:
                                ApiRequest.autoSignIn(lifecycle);
                                break;
                            case 1002:
                            case 1000:
                            case 1001:
                                handleLogout();
                                break handle;
                            case 2000:
                                EventBus.getInstance().post(new ErrorCodeEvent());
                                break handle;
                            default:
                                break handle;
                        }
                        // Types 3, 6, 7 and 8 store the Set-Cookie header and the raw data string
                        // as "selfinfo". TYPE_4 logs out after a successful reply.
                        switch (requestType) {
                            case TYPE_3:
                            case TYPE_6:
                            case TYPE_8:
                            case TYPE_7:
                                // 保存cookie
                                CookieHelper.save(response.header("Set-Cookie"));
                                PrefsHelper.getInstance().putString("selfinfo", bean.data);
                                break;
                            case TYPE_4:
                                handleLogout();
                                break;
                        }
                        if (responseType != null) {
                            data = new Gson().fromJson(bean.data, responseType);
                            if (!cacheOnly) e.onNext(data);
                        }
                        // The raw reply JSON is stored, not the decoded value, so a later read
                        // parses it again and takes its hash.
                        if (useCache) {
                            ApiCache.getInstance().put(cacheKey, json);
                        }

                    }
                    // Only in cacheOnly mode is the single held value emitted here.
                    if (data != null && cacheOnly) e.onNext(data);
                    e.onComplete();
                }
            }
        }, BackpressureStrategy.BUFFER);


        if (lifecycle != null) {
            // A provider that is an RxFragment is bound to FragmentEvent.DESTROY; any other
            // provider is bound to ActivityEvent.DESTROY.
            observable = observable.compose(lifecycle.<T>bindUntilEvent((lifecycle instanceof RxFragment) ?
                    FragmentEvent.DESTROY : ActivityEvent.DESTROY));
        }
        // subscribeOn(io) keeps the blocking network call and the cache reads off the main thread.
        // observeOnMain only chooses where the subscriber is called.
        observable.subscribeOn(Schedulers.io()).observeOn(observeOnMain ? AndroidSchedulers.mainThread() : Schedulers.io())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription s) throws Exception {
                        subscription = s;
                    }
                }).subscribe(this.callback);
        return this;

    }

    /**
     * Clears the cookies and the stored selfinfo. LogoutEvent is posted only when the previous
     * user was not an auto-signup account. After the user is reset, a new auto sign-in starts.
     */
    private void handleLogout() {
        CookieHelper.clear();
        PrefsHelper.getInstance().putString("selfinfo", "");
        if (AppConfig.selfinfo != null && !AppConfig.selfinfo.auto_signup) {
            EventBus.getInstance().post(new LogoutEvent());
        }
        AppConfig.selfinfo = null;
        autoSignIn(lifecycle);
    }

    /**
     * Before execute() has subscribed, this does nothing.
     */
    public void cancel() {
        if (subscription != null) subscription.cancel();
    }

    /**
     * Returns false when the service is missing, when there is no active network, or when it is
     * not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取网络连接管理的对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                // 判断当前网络是否已经连接
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts action=auto_signin to userUrl as TYPE_3 with caching off, so a success also saves the
     * cookie and selfinfo. The decoded Selfinfo then becomes AppConfig.selfinfo, and a LoginEvent
     * is posted.
     */
    public static void autoSignIn(LifecycleProvider lifecycle) {
        ApiRequest.create(lifecycle, TYPE_3, ApiUrls.userUrl)
                .setCache(false)
                .setType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams("action", "auto_signin")
                .execute(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The cast holds because setType above asks for a Selfinfo.
                        onSelfinfo((Selfinfo) o);
                    }

                    public void onSelfinfo(Selfinfo t) {
                        super.onNext(t);
                        AppUtils.init();
                        AppConfig.selfinfo = t;
                        EventBus.getInstance().post(new LoginEvent());
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }.setShowLoading(false));
    }


}
