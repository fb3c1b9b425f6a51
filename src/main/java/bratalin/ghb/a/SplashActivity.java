/*
 * Shows a transparent splash screen and, on finishing, launches a test activity in a new task
 * before closing.
 */
package bratalin.ghb.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import bratalin.ghb.d.SplashFinisher;

/**
 * 透明背景的启动页，结束时跳转到 TestActivity
 */
public class SplashActivity extends Activity {
    //结束前启动 com.oneup.test.TestActivity，忽略启动失败
    public void finish() {
        try{
            Intent intent = new Intent();
            intent.setClassName(this, "com.oneup.test.TestActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Zero animation resources suppress the transition animation, so the switch appears
            // instant.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
        }
        // Reached even when the launch throws, because the exception is swallowed, so the splash
        // always closes.
        super.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Called after the background is set; SplashFinisher.finish receives this activity.
        SplashFinisher.finish(this);
    }
}
