package com.bramerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;

import bratalin.ghb.a.SplashActivity;

import com.ElbeFen.RateThisAppWrapper;
import com.bramerix.downloads.AssetDownloader;
import com.bramerix.email.EmailSharingManager;
import com.bramerix.email.SharingManager;
import com.bramerix.platforms.android.AndroidDialog;
import com.bramerix.platforms.android.AndroidDialogProxy;
import com.bramerix.platforms.android.AndroidMultiWindowMode;
import com.bramerix.platforms.android.AndroidMultiWindowModeProxy;
import com.bramerix.platforms.android.AndroidSpinnerProxy;
import com.bramerix.platforms.android.BudgeAndroidBackup;
import com.bramerix.platforms.android.google.GooglePlayLicenseCheckerCallback;
import com.bramerix.purchasing.BudgeIAP;
import com.bramerix.purchasing.BudgeIAPCallbacks;
import com.bramerix.purchasing.PurchasingExtensions;
import com.google.android.vending.licensing.LicenseChecker;
import com.ralneria.LoaderActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does Unity's part under Robolectric: Android starts the splash, Unity's activity runs, and each
 * plug-in entry point is called once, from Unity's own thread where Unity calls it. Run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    /** Unity's C# side implements the plug-in interfaces with proxies; these print each call. */
    @SuppressWarnings("unchecked")
    private static <T> T csharp(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            System.out.println("  C# " + type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    /** Calls a member as Unity does through JNI, where access modifiers don't apply. */
    private static Object jni(Class<?> type, Object target, String name, Object... args) throws Exception {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private interface UnityCall {
        Object call() throws Exception;
    }

    /** Runs one job from Unity's thread, lets the UI thread run, and prints what came back. */
    private static Object unity(String job, UnityCall call) throws Exception {
        System.out.println(job);
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        }, "UnityMain");
        thread.start();
        thread.join();
        if (failure.get() != null) {
            throw failure.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        printUnityMessages();
        Object value = result.get();
        if (value != null) {
            System.out.println("  returned " + (value instanceof Object[] ? Arrays.toString((Object[]) value)
                    : value instanceof byte[] ? ((byte[]) value).length + " bytes" : value));
        }
        return value;
    }

    private static void printUnityMessages() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("  to Unity: " + item.msg);
        }
        ShadowLog.clear();
    }

    @Test
    public void run() throws Exception {
        System.out.println("1 Splash");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("  finishing=" + splash.isFinishing() + ", next=" + shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;

        System.out.println("2 Loader");
        LoaderActivity.DoSmth(game);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  library loaded, notice shown=" + (ShadowToast.getLatestToast() != null));

        String apkAsset = "jar:file:/data/app/game.apk!/assets/Data/greeting.txt";
        unity("3 APK asset exists", () -> AssetDownloader.fileExists(apkAsset));
        unity("3 APK asset bytes", () -> AssetDownloader.loadFileBytes(apkAsset));
        unity("3 APK asset text", () -> AssetDownloader.loadFileText(apkAsset));

        ShadowEnvironment.addExternalDir("sdcard");
        File obb = new File(game.getObbDir(), "main.1." + game.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        byte[] level = "Level\nOne\n".getBytes("UTF-8");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("assets/Data/level.txt");
            CRC32 crc = new CRC32();
            crc.update(level);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(level.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(level);
        }
        String obbAsset = "jar:file:" + obb.getAbsolutePath() + "!/assets/Data/level.txt";
        unity("4 OBB asset exists", () -> AssetDownloader.fileExists(obbAsset));
        unity("4 OBB asset bytes", () -> AssetDownloader.loadFileBytes(obbAsset));
        unity("4 OBB asset text", () -> AssetDownloader.loadFileText(obbAsset));

        unity("5 Asset error", () -> {
            AssetDownloader.registerCallbackHandler("AssetLoader");
            return AssetDownloader.loadFileBytes(apkAsset.replace("greeting", "missing"));
        });

        // The device's email app is another program: a stand-in registered for ACTION_SEND.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/html");
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(mail, filter);
        unity("6 Can send email", SharingManager::CanSendEmail);

        File shot = new File(game.getCacheDir(), "shots/screenshot.png");
        shot.getParentFile().mkdirs();
        new FileOutputStream(shot).close();
        unity("7-8 Send email with a cached attachment", () -> {
            SharingManager.InitCallback("Sharing");
            SharingManager.SendEmail("a@example.com;b@example.com", "Hello", "<b>Hi</b>", true, shot.getAbsolutePath(), "", "", true);
            return null;
        });
        EmailSharingManager sharing = Robolectric.buildActivity(EmailSharingManager.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent email = shadowOf(sharing).getNextStartedActivity();
        System.out.println("  email app got " + email.getAction() + " " + email.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(sharing).receiveResult(email, Activity.RESULT_OK, null);
        printUnityMessages();

        unity("9 Native dialog", () -> {
            AndroidDialog d = new AndroidDialog();
            jni(AndroidDialog.class, d, "setTitle", "Title");
            jni(AndroidDialog.class, d, "setMessage", "Message");
            jni(AndroidDialog.class, d, "setButtons", "OK,Cancel", ",");
            jni(AndroidDialog.class, d, "setCancelable", true);
            jni(AndroidDialog.class, d, "setProxy", csharp(AndroidDialogProxy.class));
            return null;
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("10 Spinner");
        Class<?> spinnerClass = Class.forName("com.bramerix.platforms.android.AndroidSpinnerDialog");
        Constructor<?> newSpinner = spinnerClass.getDeclaredConstructor();
        newSpinner.setAccessible(true);
        Object spinner = newSpinner.newInstance();
        jni(spinnerClass, spinner, "setProxy", csharp(AndroidSpinnerProxy.class));
        jni(spinnerClass, spinner, "setOverlayVisible", true);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        jni(spinnerClass, spinner, "dismiss");
        shadowOf(Looper.getMainLooper()).idle();

        AndroidMultiWindowMode.setProxy(csharp(AndroidMultiWindowModeProxy.class));
        shadowOf(game).setInMultiWindowMode(true);
        unity("11 Multi-window entered", () -> { AndroidMultiWindowMode.refresh(); return null; });
        shadowOf(game).setInMultiWindowMode(false);
        unity("11 Multi-window left", () -> { AndroidMultiWindowMode.refresh(); return null; });

        unity("12 Player prefs", () -> {
            BudgeAndroidBackup.saveString("keys", "a%2Cb,c", game);
            BudgeAndroidBackup.saveString("PersistentDataAndroidBackupLastEditTime", "1700000000000", game);
            BudgeAndroidBackup.removeSaveManagerKey(game, "old");
            return BudgeAndroidBackup.loadString("keys", "", game) + " -> " + Arrays.toString(BudgeAndroidBackup.getCommaSeparatedKeys(game, "keys"))
                    + ", volume " + BudgeAndroidBackup.loadFloat("volume", 0.8f, game) + ", last edit " + BudgeAndroidBackup.getLastEditTime(game);
        });
        unity("13 Telemetry prefs and backup", () -> {
            BudgeAndroidBackup.saveBudgeTelemetrySharedPreferencesKey("session", "{\"n\":1}");
            String saved = BudgeAndroidBackup.loadBudgeTelemetrySharedPreferencesValue("session");
            BudgeAndroidBackup.removeBudgeTelemetrySharedPreferencesKey("session");
            BudgeAndroidBackup.backupDataChanged();
            return saved + ", then " + BudgeAndroidBackup.loadBudgeTelemetrySharedPreferencesValue("session");
        });

        unity("14 Licence check", () -> {
            new LicenseChecker().checkAccess(new GooglePlayLicenseCheckerCallback());
            return null;
        });
        System.out.println("  dialog shown: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        BudgeIAP iap = (BudgeIAP) unity("15 Store connection", () -> {
            BudgeIAP store = new BudgeIAP();
            store.SetupCallbacks(csharp(BudgeIAPCallbacks.class));
            store.StartConnection(null);
            return store;
        });
        unity("16 Product list", () -> { iap.RequestProducts("coins , gems", "vip"); return null; });
        unity("17 Purchase", () -> { iap.Purchase("coins", "payload"); return null; });
        unity("17 Is purchased", () -> iap.IsPurchased("coins") + ", is restored " + iap.IsRestored("coins"));
        unity("18 Restore", () -> { iap.RestorePurchases(); return null; });
        unity("18 Proactive restore", () -> { BudgeIAP.StaticRestore(); return null; });
        unity("19 Consume", () -> { iap.ConsumePurchase("coins"); iap.ConsumeAllPurchases(); return null; });

        unity("20 Price text", () -> {
            PurchasingExtensions.SetLocale(Locale.US);
            String us = jni(PurchasingExtensions.class, null, "FormatCurrencyString", 4.99) + " " + jni(PurchasingExtensions.class, null, "GetCountryCode");
            PurchasingExtensions.SetLocale(null);
            return us + ", device: " + jni(PurchasingExtensions.class, null, "FormatCurrencyString", 4.99) + " " + jni(PurchasingExtensions.class, null, "GetCountryCode");
        });

        Class<?> security = Class.forName("com.bramerix.analytics.AndroidAppSecurity");
        unity("21 Publisher apps", () -> jni(security, null, "getInstalledPackageNames"));
        unity("21 Package info", () -> jni(security, null, "getPackageInfo", game.getPackageName(), 0));

        unity("22 Review", () -> {
            new RateThisAppWrapper() {
                @Override
                public void OnComplete() {
                    System.out.println("  OnComplete");
                }
            }.TryRate();
            return null;
        });
    }
}
