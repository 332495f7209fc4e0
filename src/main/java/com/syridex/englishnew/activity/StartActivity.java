/*
 * Launch screen with no layout. It starts MobclickAgent with the app key from manifest meta-data,
 * picks a first screen from the package-name prefix, and finishes itself.
 */
package com.syridex.englishnew.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syridex.englishnew.BuildConfig;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            // metaData is null when the manifest declares none; the resulting exception is caught,
            // so routing still runs.
            String umengAppKey = appInfo.metaData.getString("UMENG_APPKEY");
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(StartActivity.this, umengAppKey, BuildConfig.VERSION_NAME,
                    MobclickAgent.EScenarioType.E_UM_NORMAL, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
        routeByPackage();
    }

    private void routeByPackage() {
        String packageName = getPackageName();
        // A package matching neither prefix starts nothing, and the activity just closes.
        if (packageName.startsWith("com.syridex.english.qupeiyin")
                || packageName.startsWith("com.syridex.zuoyebang")) {
            startActivity(new Intent(this, MainActivity.class));
            MobclickAgent.onEvent(this, "MainActivity");
        } else if (packageName.startsWith("com.syridex.zuoyehe")) {
            startActivity(new Intent(this, BookShelfListActivity.class));
        }
        // Finishing right away keeps Back from returning to this empty screen.
        finish();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
