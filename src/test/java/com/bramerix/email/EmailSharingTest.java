package com.bramerix.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.StrictMode;
import android.text.Spanned;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailSharingTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        SharingManager.InitCallback("Mailer");
    }

    /** Registers the device's email app (another program) for ACTION_SEND. */
    private void installEmailApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addDataType("text/html");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(mail, filter);
    }

    /** Runs SharingManager.SendEmail and starts the EmailSharingManager it asks for, as Android does. */
    private EmailSharingManager sendEmail(String body, String attachmentPath, boolean isHTML) {
        SharingManager.SendEmail("a@x.com;b@x.com", "Subject", body, attachmentPath != null, attachmentPath, "", "", isHTML);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(EmailSharingManager.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EmailSharingManager.class, started).setup().get();
    }

    private static Intent emailIntent(EmailSharingManager sharing) {
        return shadowOf(sharing).getNextStartedActivity();
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void canSendEmailOnlyWithAnEmailApp() throws Exception {
        assertFalse(SharingManager.CanSendEmail());
        installEmailApp();
        assertTrue(SharingManager.CanSendEmail());
    }

    @Test
    public void plainAndHtmlEmailsReachTheEmailAppAndReportSuccess() throws Exception {
        installEmailApp();
        EmailSharingManager sharing = sendEmail("Plain body", null, false);
        Intent email = emailIntent(sharing);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("text/plain", email.getType());
        assertArrayEquals(new String[] {"a@x.com", "b@x.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Plain body", email.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(unityMessages().isEmpty());

        shadowOf(sharing).receiveResult(email, Activity.RESULT_OK, null);
        assertEquals(List.of("Mailer.SharingSuccess()"), unityMessages());
        assertTrue(sharing.isFinishing());

        Intent html = emailIntent(sendEmail("<b>Bold</b> body", null, true));
        assertEquals("text/html", html.getType());
        CharSequence text = html.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(text instanceof Spanned);
        assertEquals("Bold body", text.toString());
    }

    @Test
    public void cachedAttachmentIsServedReadOnlyFromTheCacheDir() throws Exception {
        installEmailApp();
        File shot = new File(game.getCacheDir(), "shots/pic.png");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[] {1, 2, 3});

        Uri uri = emailIntent(sendEmail("Body", shot.getAbsolutePath(), false)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.bramerix.plugins.sharing/shots/pic.png", uri.toString());
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }

        Files.write(new File(game.getCacheDir().getParentFile(), "secret").toPath(), new byte[] {9});
        assertThrows(FileNotFoundException.class, () -> game.getContentResolver()
                .openInputStream(Uri.parse("content://com.bramerix.plugins.sharing/../secret")));
    }

    @Test
    public void attachmentOutsideTheCacheIsSharedAsACachedCopy() throws Exception {
        installEmailApp();
        File save = new File(game.getFilesDir(), "save.dat");
        Files.write(save.toPath(), new byte[] {7});

        // As Android does for apps that target Android 7 or newer: a file URI leaving the app throws.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            Uri uri = emailIntent(sendEmail("Body", save.getAbsolutePath(), false)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.bramerix.plugins.sharing/save.dat", uri.toString());
            try (InputStream in = game.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(new byte[] {7}, in.readAllBytes());
            }
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
    }

    @Test
    public void missingAttachmentFailsWithoutStartingTheEmailApp() throws Exception {
        installEmailApp();
        EmailSharingManager sharing = sendEmail("Body", new File(game.getCacheDir(), "gone.png").getAbsolutePath(), false);

        assertNull(shadowOf(sharing).getNextStartedActivity());
        assertEquals(List.of("Mailer.SharingFailed(INVALID_ATTACHMENT)"), unityMessages());
        assertTrue(sharing.isFinishing());
    }

    @Test
    public void withoutAnEmailAppNothingIsSent() {
        EmailSharingManager sharing = sendEmail("Body", null, false);

        assertTrue(sharing.isFinishing());
        assertNull(shadowOf(sharing).getNextStartedActivity());
        assertTrue(unityMessages().isEmpty());
    }
}
