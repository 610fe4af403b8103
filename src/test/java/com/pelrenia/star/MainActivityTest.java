/*
 * Drives MainActivity under Robolectric, launching it before each test through the manifest's
 * launcher intent. Each test then checks the activity's effects through views, dialogs, toasts,
 * started intents and log lines written under tags such as Umeng, UMShare, Tencent and Unity. The
 * server test starts a local ShareServer and points HttpConnection at it through the share.server
 * property. Helpers drain the main looper, poll for background work, simulate touches on the
 * capture button, and read or click the share menu dialog.
 */
package com.pelrenia.star;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ShareServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startFromLauncher() {
        app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher intent resolves to MainActivity, so the test fails if the
        // manifest's launcher entry changes.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start, post-create, resume and visible, so each test begins with a
        // resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper without advancing its clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times at 25 ms, about ten seconds in all. Each round drains the main
        // looper so that callbacks posted from background threads run. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting means a later wait for the same text needs a new toast instead of matching
        // this one.
        ShadowToast.reset();
    }

    private static String resource(String name) throws Exception {
        // Turns a test resource into a file path, because the activity's calls take paths.
        return new File(MainActivityTest.class.getResource(name).toURI()).getPath();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void touch(int action) {
        activity.findViewById(R.id.progress).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 40, 40, 0));
    }

    private void hold(long millis) {
        touch(MotionEvent.ACTION_DOWN);
        // Advancing the clock past the long-press timeout lets the record tick start recording and
        // then run for millis more before the finger lifts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + millis));
        touch(MotionEvent.ACTION_UP);
        idle();
    }

    /** The platform names of the share menu, which the test then picks from. */
    private List<String> menu() {
        // Draining first lets the dialog created by the share call show its rows.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView root = dialog.findViewById(R.id.share_root);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only the rows attached as children are read, so every menu entry must be laid out to
            // be found.
            names.add(((TextView) root.getChildAt(i).findViewById(R.id.item_share_text)).getText().toString());
        }
        return names;
    }

    private void pick(String platform) {
        // The index is taken from a fresh read of the menu, and that index is used to click the
        // matching row.
        int index = menu().indexOf(platform);
        RecyclerView root = ShadowDialog.getLatestDialog().findViewById(R.id.share_root);
        root.getChildAt(index).performClick();
    }

    @Test
    public void startShowsGameAndReachesSdks() {
        RelativeLayout content = activity.findViewById(R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.GONE, visibility(R.id.back));
        assertEquals(View.GONE, visibility(R.id.progress));
        assertEquals(View.GONE, visibility(R.id.progress_text));
        // Start-up must have logged these three Umeng lines, in any order and among others.
        assertTrue(logs("Umeng").containsAll(List.of("setScenarioType E_UM_NORMAL", "push onAppStart", "onResume MainActivity")));

        // Request code 9 with RESULT_CANCELED is expected to reach the share SDK, which the
        // UMShare check below confirms.
        activity.onActivityResult(9, Activity.RESULT_CANCELED, null);
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(logs("Umeng").contains("onPause MainActivity"));
        // The UMShare log must hold exactly these three lines in this order: the forwarded result,
        // the state save and the release on destroy.
        assertEquals(List.of("onActivityResult 9 0", "onSaveInstanceState", "release"), logs("UMShare"));
    }

    @Test
    public void showAndHideCameraControls() {
        activity.showCameraUI();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.back));
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        assertEquals(View.VISIBLE, visibility(R.id.progress_text));
        activity.hideCameraUI();
        idle();
        assertEquals(View.GONE, visibility(R.id.back));
        assertEquals(View.GONE, visibility(R.id.progress));
        assertEquals(View.GONE, visibility(R.id.progress_text));
    }

    @Test
    public void tapTakesPicture() {
        activity.showCameraUI();
        idle();
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        idle();
        // A down and up with no looper time between them stays under the long-press timeout, so a
        // picture is reported and no recording starts. The capture button is then expected to be
        // hidden.
        assertEquals(List.of("MainTick TakePictures "), logs("Unity"));
        assertEquals(View.GONE, visibility(R.id.progress));
    }

    @Test
    public void holdRecordsVideoLongerThanThreeSeconds() {
        activity.showCameraUI();
        idle();
        hold(4500);
        // Recording starts once the timeout has passed, so the button reports the 4500 extra ms,
        // and the log line shows them as 4.5 seconds.
        assertEquals(List.of("MainTick StartRecordVideo ", "MainTick StopRecordVideo 4.5"), logs("Unity"));
        assertEquals(View.GONE, visibility(R.id.progress));

        ShadowLog.clear();
        // A hold of 3000 ms is rejected: recording starts, but no stop reaches the Unity log, and
        // a toast says the clip must be longer than three seconds.
        hold(3000);
        assertEquals(List.of("MainTick StartRecordVideo "), logs("Unity"));
        assertEquals("视频录制需要大于3秒", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backHidesControls() {
        activity.showCameraUI();
        idle();
        // performClick runs the listener at once, so no idle is needed before the checks.
        activity.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, visibility(R.id.back));
        assertEquals(View.GONE, visibility(R.id.progress_text));
        assertEquals(List.of("MainTick BackToKumamonInfo "), logs("Unity"));
    }

    @Test
    public void shareImage() throws Exception {
        activity.shareImage(resource("/picture.png"));
        // Image shares offer five platforms, in this order.
        assertEquals(List.of("微信", "朋友圈", "新浪", "QQ", "QQ空间"), menu());
        pick("新浪");
        waitForToast("分享成功");
        // The share SDK line records the platform, the image size and the thumbnail size.
        assertEquals(List.of("share SINA image 100x100 thumb image 30x30"), logs("UMShare"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.shareImage(resource("/picture.png"));
        menu();
        // Cancel closes the menu without sharing.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareEmoji() throws Exception {
        String path = resource("/picture.png");
        activity.shareEmoji(path);
        // Emoji shares offer only three platforms.
        assertEquals(List.of("微信", "QQ", "QQ空间"), menu());
        pick("QQ");
        waitForToast("分享成功");
        // The two QQ entries log the file path under the Tencent tag, while the first entry goes
        // through the share SDK with an emoji and a thumbnail.
        assertEquals(List.of("shareToQQ " + path), logs("Tencent"));

        activity.shareEmoji(path);
        pick("QQ空间");
        waitForToast("分享成功");
        // Logs build up across the shares in this test, so the second Tencent line is the one
        // checked.
        assertEquals("publishToQzone " + path, logs("Tencent").get(1));

        activity.shareEmoji(path);
        pick("微信");
        waitForToast("分享成功");
        assertTrue(logs("UMShare").get(0).startsWith("share WEIXIN emoji " + path + " thumb image "));

        // A file that does not exist must end in the failure toast.
        activity.shareEmoji("/no/such.gif");
        pick("微信");
        waitForToast("分享失败");
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole response as UTF-8 text. An HTTP error status makes openStream throw.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Shares through the share server and returns the share SDK's log line of the shared web page. */
    private String shareThroughServer(Runnable share, String platform) throws Exception {
        // Clearing the log first makes index 0 the line for this share.
        ShadowLog.clear();
        share.run();
        pick(platform);
        waitForToast("分享成功");
        return logs("UMShare").get(0);
    }

    @Test
    public void shareVideoAndScoreThroughServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = ShareServer.start(0);
        // Sends every HttpConnection request to the local server, whatever host the activity's
        // URLs name.
        System.setProperty("share.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            // Any file can serve as the video, because its bytes are compared with what the shared
            // link returns.
            String video = resource("/robolectric.properties");
            activity.setRequestHeaders("2.1.0", "machine-7");
            String shared = shareThroughServer(() -> activity.shareVideo(video, "session=abc", "星星", 7, 2), "微信");
            // Captures the shared web link from the UMShare line.
            Matcher web = Pattern.compile("share WEIXIN web (\\S+) title 星星 视频（微信） text .* thumb image resource ").matcher(shared);
            assertTrue(shared, web.find());
            // The shared link must serve back exactly the uploaded bytes.
            assertEquals(new String(Files.readAllBytes(new File(video).toPath()), StandardCharsets.UTF_8), fetch(web.group(1)));
            // The share also opens the server's page through an ACTION_VIEW intent, and the page
            // echoes the headers and session that were sent.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(fetch(page.getDataString()).contains("client 2.1.0, machine machine-7, session session=abc"));

            String picture = resource("/picture.png");
            shared = shareThroughServer(() -> activity.shareScore(picture, "session=abc", "射手", 3, 1, 42, "95%"), "QQ");
            assertTrue(shared, shared.matches("share QQ web \\S+ title 射手 得分 95% text 来看看射手 得分 95% thumb image 30x30"));
            assertTrue(fetch(shadowOf(activity).getNextStartedActivity().getDataString()).contains("recordId 42"));
            // An empty Data has null links, so a direct share with it must end in the failure
            // toast.
            activity.umPlatformShare(SHARE_MEDIA.QQ, new HtmlShareBean.Data(), null);
            waitForToast("分享失败");

            // A missing video file fails inside post and ends in the failure toast.
            activity.shareVideo("/no/such.mp4", "session=abc", "星星", 7, 2);
            pick("QQ");
            waitForToast("分享失败");

            HttpConnection http = HttpConnection.getHttpConnection();
            // Called directly to save an upload name before an upload with a null bitmap. The
            // URL's host is replaced through the share.server property.
            assertTrue(http.getUploadObject("https://api.example/app/shooter/shooterPicName.html"));
            List<Exception> errors = new ArrayList<>();
            http.uploadBItmap("https://api.example/app/shooter/shareScore.html", null, "射手", 3, 1, 42, "95%",
                    new HttpConnection.OnVisitListener<HtmlShareBean.Data>() {
                        @Override
                        public void onResponse(HtmlShareBean.Data data) {
                        }

                        @Override
                        public void onError(Exception e, Error error) {
                            errors.add(e);
                        }
                    });
            // With the null bitmap skipped, no file part is sent and the server's msg becomes the
            // exception message. onError runs on this thread, so errors is already filled when
            // uploadBItmap returns.
            assertEquals("no file uploaded", errors.get(0).getMessage());
        } finally {
            // Cleared in finally so that a failing assert does not leave later code pointed at a
            // stopped server.
            System.clearProperty("share.server");
            server.stop(0);
        }
    }

    /** Answers the MediaStore DATA column of a picked picture, as the gallery's provider does. */
    public static class AlbumProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            // Builds the path from the URI's last segment, so a content URI ending in 12 answers
            // /sdcard/DCIM/12.jpg.
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void openAlbumReturnsRealPath() {
        Robolectric.setupContentProvider(AlbumProvider.class, "album");
        activity.openAlbum();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        // Two results are fed to the same pick: the file URI's path is passed on as it is, and the
        // content URI is resolved through AlbumProvider.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album/images/12")));
        assertEquals(List.of("MainTick SelectiveCompletion /sdcard/a.png", "MainTick SelectiveCompletion /sdcard/DCIM/12.jpg"), logs("Unity"));
    }

    @Test
    public void addToAlbumScansFile() {
        activity.addToAlbum("/sdcard/DCIM/v.mp4");
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The scan intent must carry the path as a file URI.
        assertEquals("file:///sdcard/DCIM/v.mp4", scan.getDataString());
    }

    @Test
    public void channelComesFromManifest() {
        // The expected value comes from the UMENG_CHANNEL meta-data that getChannelValue reads
        // from the test manifest.
        assertEquals("official", activity.getChannelValue());
    }

    @Test
    public void requestFocusableFocusesContent() {
        ShadowLog.clear();
        activity.requestFocusable();
        idle();
        assertTrue(activity.findViewById(R.id.content).isFocused());
        // Requesting focus is expected to produce one Umeng pause and one resume, in that order.
        assertEquals(List.of("onPause MainActivity", "onResume MainActivity"), logs("Umeng"));
    }

    @Test
    public void addWebViewShowsTurnedPage() {
        RelativeLayout content = activity.findViewById(R.id.content);
        activity.addWebView("https://example.org/page");
        // Advancing 100 ms lets any delayed step in adding the page run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View page = content.getChildAt(content.getChildCount() - 1);
        // The page must be the last child of the content layout, turned 90 degrees and centred in
        // its parent.
        assertEquals(90f, page.getRotation(), 0f);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) page.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
        WebView web = page.findViewById(R.id.web);
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
    }
}
