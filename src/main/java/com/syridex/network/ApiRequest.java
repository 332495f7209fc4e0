package com.syridex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.ac;
import android.text.TextUtils;

import com.b.a.f;
import com.syridex.core.AppConfig;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.util.AppUtils;
import com.syridex.lib.cache.ApiCache;
import com.syridex.lib.http.ApiRequestParams;
import com.syridex.lib.http.CookieHelper;
import com.syridex.lib.http.DeviceUtils;
import com.syridex.lib.prefs.PrefsHelper;
import com.syridex.network.exception.ApiException;
import com.syridex.network.exception.RequestException;
import com.syridex.network.model.ApiResponse;
import com.syridex.rx.ApiCallback;
import com.syridex.rx.EventBus;
import com.syridex.rx.event.ErrorCodeEvent;
import com.syridex.rx.event.LoginEvent;
import com.syridex.rx.event.LogoutEvent;

import d.ad;

import io.a.k_2;
import io.a.l_2;
import io.a.m_2;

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
    private int requestType = TYPE_1;
    private com.i.a.b_2 lifecycle;

    private boolean observeOnMain = true;
    private org.b.c_2 callback;
    private boolean useCache;
    private String tag;
    private Type responseType;
    private ApiRequestParams request;
    private boolean cacheOnly;


    private ApiRequest(com.i.a.b_2 lifecycle, int type, String url) {
        this.lifecycle = lifecycle;
        this.request = ApiRequestParams.create(toMethod(type), url);
    }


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

    public static ApiRequest create(com.i.a.b_2 lifecycle, int type, String url) {
        return new ApiRequest(lifecycle, type, url);
    }

    public static ApiRequest create(int type, String url) {
        return create(null, type, url);
    }

    public ApiRequest addParams(String... params) {
        request.addParams(params);
        return this;
    }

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

    public <T> ApiRequest execute(@ac org.b.c_2<T> callback) {
        this.callback = callback;
        k_2 observable = k_2.a(new m_2<T>() {
            @Override
            public void a(l_2<T> e) throws Exception {
                //如果调用的时候设置了使用缓存 则先取出缓存
                T data = null;
                String cacheKey = null;
                if (useCache) {
                    cacheKey = request.getKey();
                    String oldCache = ApiCache.getInstance().get(cacheKey);
                    //使用缓存 则对缓存中的数据进行解码，并根据解码出来的code码做相应处理
                    if (!TextUtils.isEmpty(oldCache)) {
                        ApiResponse response = ApiResponse.parse(oldCache);
                        //对请求带的hash参数进行赋值
                        request.putParam("hash", response.hash);
                        //正确
                        if (response.code == 0 && responseType != null) {
                            data = new f().a(response.data, responseType);
                            if (!cacheOnly)
                                e.a(data);
                        }
                    }
                }

                ad response = null;
                try {
                    DeviceUtils deviceUtils = DeviceUtils.getInstance();
                    deviceUtils.setAutoSignup(!AppConfig.isLoggedIn() || AppConfig.selfinfo.auto_signup);
                    response = deviceUtils.execute(request);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (response == null) {
                    if (data != null) {
                        e.a(data);
                    } else
                        e.a(new RequestException(ApiRequest.this, "response is null,please check network"));
                } else {
                    //如果请求成功
                    handle:
                    if (response.d()) {
                        //拿出response下的json
                        String json = response.h().g();
                        //将得到的json解码,包括得到的hash和data
                        ApiResponse bean = ApiResponse.parse(json);
                        //只有code为0或10时才继续处理数据
                        switch (bean.code) {
                            case 0:
                                break;
                            case 1:
                                throw new ApiException(bean.message);
                            case 10:
                                ApiRequest.logout(lifecycle);
                                break;
                            case 1002:
                            case 1000:
                            case 1001:
                                handleLogout();
                                break handle;
                            case 2000:
                                EventBus.getDefault().post(new ErrorCodeEvent());
                                break handle;
                            default:
                                break handle;
                        }
                        switch (requestType) {
                            case TYPE_3:
                            case TYPE_6:
                            case TYPE_8:
                            case TYPE_7:
                                // 保存cookie
                                CookieHelper.save(response.a("Set-Cookie"));
                                PrefsHelper.getInstance().putString("selfinfo", bean.data);
                                break;
                            case TYPE_4:
                                handleLogout();
                                break;
                        }
                        if (responseType != null) {
                            data = new f().a(bean.data, responseType);
                            if (!cacheOnly) e.a(data);
                        }
                        if (useCache) {
                            ApiCache.getInstance().put(cacheKey, json);
                        }

                    }
                    if (data == null) e.B_();
                    else if (cacheOnly) e.a(data);
                }
            }
        }, io.a.b_2.BUFFER);


        if (lifecycle != null) {
            observable.a(lifecycle.a((lifecycle instanceof com.i.a.b.a.d_2) ?
                    com.i.a.a.c_2.DESTROY : com.i.a.a.a_2.DESTROY));
        }
        observable.c(io.a.m.a_2.b()).a(observeOnMain ? io.a.a.b.a_2.a() : io.a.m.a_2.b()).d(this.callback);
        return this;

    }

    private void handleLogout() {
        CookieHelper.clear();
        PrefsHelper.getInstance().putString("selfinfo", "");
        if (!AppConfig.selfinfo.auto_signup) {
            EventBus.getDefault().post(new LogoutEvent());
        }
        AppConfig.selfinfo = null;
        logout(lifecycle);
    }

    public void cancel() {
        execute(callback);
    }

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

    public static void logout(com.i.a.b_2 lifecycle) {
        ApiRequest.create(lifecycle, TYPE_3, ApiUrls.userUrl)
                .setCache(false)
                .setType(new com.b.a.c.a_2<Selfinfo>() {
                }.b())
                .addParams("action", "auto_signin")
                .execute(new ApiCallback() {
                    @Override
                    public void b_(Object o) {
                        onSelfinfo((Selfinfo) o);
                    }

                    public void onSelfinfo(Selfinfo t) {
                        super.b_(t);
                        AppUtils.init();
                        AppConfig.selfinfo = t;
                        EventBus.getDefault().post(new LoginEvent());
                    }

                    @Override
                    public void r_() {
                        super.r_();
                    }

                    @Override
                    public void a(Throwable e) {
                        super.a(e);
                    }
                }.setShowLoading(false));
    }


}
