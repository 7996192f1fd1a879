/*
 * Runs helper classes one public call at a time under Robolectric, each checked by what it returns
 * or delivers. The font test registers a ContentProvider under a fake installed package, then
 * waits for a FontProvider callback on its own HandlerThread. Other tests cover the androidx-style
 * helpers, an Rx subject and EventBus, permission checks, an HTTP client against a MockWebServer
 * and a raw socket, and SFTP against an embedded SSH server. The rest cover media and audio
 * helpers reached through reflection, a frame display handler, and a bitmap loader with widgets.
 * Tests share the application from AppHost.app() and its cache directory. Any test that waits on
 * another thread pumps the main looper in a bounded loop until its result appears.
 */
package com.taltalia.bell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.provider.FontRequest;

import com.Player.Core.PlayerCore;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.PermissionUtils;
import com.Player.web.websocket.PostClient1;
import com.Player.web.websocket.SFTPUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalravik.AacEncode;
import com.jcraft.jsch.ChannelSftp;
import com.mp4.maker.OWSPUtil;
import com.quavito.WebrtcAudio;
import com.taltalia.bell.utils.CachedBitmapLoader;
import com.taltalia.bell.utils.HackyViewPager;
import com.taltalia.bell.widget.CustomLayout;
import com.taltalia.bell.widget.MyVideoView;
import com.taltalia.bell.widget.NoTrackingTouchSeekBar;
import com.tantos.easyvdp.R;
import com.video.h264.DisplayHandler;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.cancel.CancellationHelper;
import app.context.ContextProvider;
import app.events.ErrorEvent;
import app.rx.Observer2;
import app.rx.Subject;
import app.subscriber.SubscriberInfo;
import app.subscriber.SubscriberInfoIndex;
import app.ui.BottomDialogAdapter;
import font.FontProvider;
import inputcontent.InputContentInfoCompat;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import permission.PermissionRequestContract;

/** The library copies and helpers, each through its own public call. */
public class LibraryCopiesTest extends AppTest {

    /**
     * The same authority, package and certificate bytes go into the installed PackageInfo, its
     * ProviderInfo and the FontRequest, so that all three describe one provider.
     */
    private static final String FONT_AUTHORITY = "com.example.fonts";
    private static final String FONT_PACKAGE = "com.example.fontprovider";
    private static final byte[] FONT_CERT = {1, 2, 3, 4};

    /** A font provider app: answers a query with one font file and serves that file. */
    public static class TestFontProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test must set it
         * before the provider's openFile is reached.
         */
        static File fontFile;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One result row with the font query columns: file id 1, ttc index 0, weight 400,
            // italic 0 and result code 0, whatever the URI or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "font_ttc_index", "font_weight", "font_italic", "result_code"});
            cursor.addRow(new Object[]{1, 0, 400, 0, 0});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only descriptor on the file set by the test; a null or missing file makes this
            // throw rather than return an empty font.
            return ParcelFileDescriptor.open(fontFile, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "font/ttf"; }
        /**
         * Writes are not served: insert gives no URI, delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fontRequestHandsTypefaceBackOnCallersHandler() throws Exception {
        // The bundled test font is copied into the cache; Files.copy without a replace option
        // fails if provided.ttf already exists, so this relies on a fresh cache directory.
        Application app = AppHost.app();
        File font = new File(app.getCacheDir(), "provided.ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/AndroidClock.ttf")) {
            Files.copy(in, font.toPath());
        }
        TestFontProvider.fontFile = font;
        ProviderInfo info = new ProviderInfo();
        info.authority = FONT_AUTHORITY;
        info.packageName = FONT_PACKAGE;
        info.name = TestFontProvider.class.getName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = FONT_PACKAGE;
        pkg.providers = new ProviderInfo[]{info};
        // Signature built from FONT_CERT, the same bytes as the single certificate list in the
        // request below.
        pkg.signatures = new Signature[]{new Signature(FONT_CERT)};
        // Installing the package first lets the package manager resolve the authority; the
        // provider is then created and attached with that same ProviderInfo.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(TestFontProvider.class).create(info);

        // The callback handler runs on this thread, and the test later asserts that the result
        // arrived on it rather than on the main or a worker thread.
        HandlerThread caller = new HandlerThread("caller");
        caller.start();
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Thread> deliveredOn = new AtomicReference<>();
        FontRequest request = new FontRequest(FONT_AUTHORITY, FONT_PACKAGE, "name=Clock",
                Collections.singletonList(Collections.singletonList(FONT_CERT)));
        // The call itself must return null in this form; the Typeface or failure reason comes only
        // through the callback.
        assertNull(FontProvider.requestFont(app, request, Typeface.NORMAL, false, 0,
                new Handler(caller.getLooper()), new FontProvider.FontResultCallback() {
                    @Override public void onFontReady(Typeface typeface) { deliver(typeface); }
                    @Override public void onFailed(int reason) { deliver(reason); }
                    // The value and thread are stored before countDown, so once await returns the
                    // waiting thread sees both.
                    private void deliver(Object value) {
                        result.set(value);
                        deliveredOn.set(Thread.currentThread());
                        done.countDown();
                    }
                }));
        // Waits at most 10 s, idling the main looper between 20 ms waits so any work posted there
        // can run; the loop ends on delivery or timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // quitSafely lets messages already queued on the caller thread finish before it stops.
        caller.quitSafely();
        assertSame(caller, deliveredOn.get());
        // A failure reason delivered as an Integer would fail here, and the message shows which
        // value came back.
        assertTrue("result: " + result.get(), result.get() instanceof Typeface);
    }

    @Test
    public void androidxCopiesWorkAsTheirOriginals() {
        Application app = AppHost.app();
        Uri content = Uri.parse("content://com.example.media/1");
        InputContentInfoCompat info = new InputContentInfoCompat(content,
                new ClipDescription("gif", new String[]{"image/gif"}), null);
        // Round trip: wrapping the platform object returned by getInfo must give back the same
        // content URI.
        assertEquals(content, InputContentInfoCompat.wrap(info.getInfo()).getContentUri());

        List<String> calls = new ArrayList<>();
        CancellationHelper helper = new CancellationHelper();
        helper.setOnCancelListener(() -> calls.add("first"));
        // Two cancels and a listener set afterwards: the expected list shows the first listener
        // ran once, not twice, and the late listener ran at once because the helper was already
        // cancelled.
        helper.cancel();
        helper.cancel();
        helper.setOnCancelListener(() -> calls.add("late"));
        assertTrue(helper.isCancelled());
        assertEquals(List.of("first", "late"), calls);

        List<Object> contexts = new ArrayList<>();
        ContextProvider provider = new ContextProvider();
        // One listener is added before the context is set and one after; both receive the
        // application, so a late listener is called immediately.
        provider.addOnContextAvailableListener(contexts::add);
        provider.setContext(app);
        provider.addOnContextAvailableListener(contexts::add);
        assertEquals(List.of(app, app), contexts);

        PermissionRequestContract contract = new PermissionRequestContract();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // With neither permission granted the synchronous result is null, meaning the request must
        // go through the activity result flow.
        assertNull(contract.getSynchronousResult(app, asked));
        shadowOf(app).grantPermissions(asked);
        // After both are granted, a synchronous result exists and maps CAMERA to true.
        assertEquals(Boolean.TRUE, contract.getSynchronousResult(app, asked).getValue().get(Manifest.permission.CAMERA));
        // The grant results line up with the asked array by index: 0
        // (PackageManager.PERMISSION_GRANTED) for CAMERA and -1 (PERMISSION_DENIED) for
        // RECORD_AUDIO, as the two asserts below check.
        Intent reply = contract.createIntent(app, asked)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[]{0, -1});
        Map<String, Boolean> parsed = contract.parseResult(Activity.RESULT_OK, reply);
        assertEquals(Boolean.TRUE, parsed.get(Manifest.permission.CAMERA));
        assertEquals(Boolean.FALSE, parsed.get(Manifest.permission.RECORD_AUDIO));
    }

    /** An EventBus subscriber of the copies' event types. */
    public static class ErrorSubscriber {
        final List<ErrorEvent> received = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onError(ErrorEvent event) {
            received.add(event);
        }
    }

    @Test
    public void rxAndEventBusCopiesCarryValues() throws Exception {
        List<Object> seen = new ArrayList<>();
        List<Observer2<? super String>> observers = new ArrayList<>();
        // Hand-made subject that keeps observers in a list and forwards each signal to all of them
        // in subscription order.
        Subject<String, String> subject = new Subject<String, String>() {
            @Override public void subscribe(Observer2<? super String> observer) { observers.add(observer); }
            @Override public void onSubscribe(Disposable d) { for (Observer2<? super String> o : observers) o.onSubscribe(d); }
            @Override public void onNext(String s) { for (Observer2<? super String> o : observers) o.onNext(s); }
            @Override public void onError(Throwable t) { }
            @Override public void onComplete() { for (Observer2<? super String> o : observers) o.onComplete(); }
        };
        subject.subscribe(new Observer2<Object>() {
            // Records isDisposed of the Disposable passed in; Disposables.disposed() gives true,
            // which is the first expected entry.
            @Override public void onSubscribe(Disposable d) { seen.add(d.isDisposed()); }
            @Override public void onNext(Object o) { seen.add(o); }
            @Override public void onError(Throwable t) { }
            @Override public void onComplete() { seen.add("done"); }
        });
        subject.onSubscribe(Disposables.disposed());
        subject.onNext("ring");
        subject.onComplete();
        // Order check: the subscribe signal, then the value, then completion.
        assertEquals(List.of(true, "ring", "done"), seen);

        // A new EventBus instance rather than the default one, so only this subscriber is
        // registered.
        EventBus bus = new EventBus();
        ErrorSubscriber subscriber = new ErrorSubscriber();
        bus.register(subscriber);
        bus.post(new ErrorEvent(bus, new app.events.AppException("lost"), "payload", null));
        // Safe to read index 0 without waiting because POSTING delivery is synchronous.
        assertEquals("lost", subscriber.received.get(0).error.getMessage());

        Method method = ErrorSubscriber.class.getMethod("onError", ErrorEvent.class);
        // Subscriber info built by hand with one POSTING method of priority 0, not sticky, and no
        // superclass info.
        SubscriberInfo info = new SubscriberInfo() {
            @Override public Class<?> getSubscriberClass() { return ErrorSubscriber.class; }
            @Override public SubscriberMethod[] getSubscriberMethods() {
                return new SubscriberMethod[]{new SubscriberMethod(method, ErrorEvent.class, ThreadMode.POSTING, 0, false)};
            }
            @Override public SubscriberInfo getSuperSubscriberInfo() { return null; }
        };
        // The index answers only for ErrorSubscriber and returns null for any other class.
        SubscriberInfoIndex index = cls -> cls == ErrorSubscriber.class ? info : null;
        assertEquals(1, index.getSubscriberInfo(ErrorSubscriber.class).getSubscriberMethods().length);
    }

    @Test
    public void permissionUtilsReportGrantedPermissions() {
        Application app = AppHost.app();
        // Nothing is granted yet, so both checks start false.
        assertFalse(PermissionUtils.checkCameraPermission(app));
        assertFalse(PermissionUtils.checkWifiPermission(app));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionUtils.checkCameraPermission(app));
        assertTrue(PermissionUtils.checkRecordePermission(app));
        // Only CAMERA and RECORD_AUDIO were granted, so the wifi check stays false.
        assertFalse(PermissionUtils.checkWifiPermission(app));
    }

    @Test
    public void postClientFindsBestServerAndPostsLogin() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Responses are served in order: the first answers the best-server query with status
            // 200 and an auth_ip, the second answers the login.
            server.enqueue(new MockResponse().setBody("{\"h\":{\"e\":200},\"b\":{\"auth_ip\":\"127.0.0.1\"}}"));
            server.enqueue(new MockResponse().setBody("{\"h\":{\"e\":200}}"));
            // Fixed port 8888 because the client builds its URL on that port, as the bestServerUrl
            // assert shows.
            server.start(InetAddress.getByName("127.0.0.1"), 8888);
            PostClient1 client = new PostClient1("127.0.0.1");
            client.setPara("bell", "phone-1", "1.0");

            ResponseCommon login = client.Login("user", "pwd", "bell", 1, "eu", "1.0");
            assertEquals(200, login.h.e);
            assertEquals("http://127.0.0.1:8888/umeye_api", client.bestServerUrl);
            RecordedRequest best = server.takeRequest();
            assertEquals("/umeye_api", best.getPath());
            JSONObject bestJson = JSON.parseObject(best.getBody().readUtf8());
            // The first request carries header code 41001 and the phone id set through setPara as
            // client_id.
            assertEquals(41001, bestJson.getJSONObject("h").getIntValue("c"));
            assertEquals("phone-1", bestJson.getJSONObject("b").getString("client_id"));
            JSONObject loginJson = JSON.parseObject(server.takeRequest().getBody().readUtf8());
            // The second request is the login, with header code 202 and the user id.
            assertEquals(202, loginJson.getJSONObject("h").getIntValue("c"));
            assertEquals("user", loginJson.getJSONObject("b").getString("user_id"));

            // A body with no h section makes isServerConnected report false.
            server.enqueue(new MockResponse().setBody("{\"b\":{\"auth_ip\":\"127.0.0.1\"}}"));
            assertFalse(new PostClient1("127.0.0.1").isServerConnected());
        }
        // Ephemeral port with a backlog of one; the accept runs on a pool thread so the client
        // call below can proceed.
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CompletableFuture<Boolean> closed = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = raw.accept()) {
                    // Writes a complete two-byte response at once, then reads until the client
                    // closes; end of stream yields true, and a read timeout after 5 s throws an
                    // IOException and yields false.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
                    socket.setSoTimeout(5000);
                    while (socket.getInputStream().read() != -1) { }
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            // httpPost returns the response body as text, here the two characters {}.
            assertEquals("{}", new PostClient1("127.0.0.1").httpPost("http://127.0.0.1:" + raw.getLocalPort() + "/", "{}"));
            // Passes only if the client closed its connection after reading, which ends the
            // server's read loop.
            assertTrue("connection left open", closed.get(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void sftpUtilsUploadListDownloadAndDelete() throws Exception {
        // The clips directory must exist because the first upload below expects a missing
        // directory to fail.
        File root = Files.createTempDirectory("sftp-root").toFile();
        new File(root, "clips").mkdirs();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // The host key file sits beside the temp root, not inside it, so it never shows up in SFTP
        // listings.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root.getParentFile(), root.getName() + ".key").toPath()));
        // Only user bell with password secret is accepted.
        sshd.setPasswordAuthenticator((user, password, session) -> "bell".equals(user) && "secret".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // The virtual file system is rooted at the temp directory, so the remote path /clips is
        // root/clips on disk.
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        sshd.start();
        try {
            // 100,000 bytes filled with i*7 truncated to a byte, for example index 37 gives 259,
            // stored as 3, so reordered or truncated transfers change the content.
            byte[] clip = new byte[100_000];
            for (int i = 0; i < clip.length; i++) clip[i] = (byte) (i * 7);
            File local = new File(Files.createTempDirectory("sftp-local").toFile(), "door.mp4");
            Files.write(local.toPath(), clip);

            // Port 0 was requested, so sshd.getPort() after start gives the bound port.
            ChannelSftp sftp = SFTPUtils.connect("127.0.0.1", sshd.getPort(), "bell", "secret");
            assertNotNull(sftp);
            SFTPUtils utils = new SFTPUtils();
            // Upload into a directory that does not exist returns false rather than throwing.
            assertFalse(utils.upload("/missing", local.getPath(), sftp));
            assertTrue(utils.upload("/clips", local.getPath(), sftp));
            assertArrayEquals(clip, Files.readAllBytes(new File(root, "clips/door.mp4").toPath()));
            List<String> names = new ArrayList<>();
            for (ChannelSftp.LsEntry entry : SFTPUtils.listFiles("/clips", sftp)) names.add(entry.getFilename());
            assertTrue(names.toString(), names.contains("door.mp4"));

            File copy = new File(local.getParentFile(), "copy.mp4");
            assertTrue(SFTPUtils.download("/clips", "door.mp4", copy.getPath(), sftp));
            assertArrayEquals(clip, Files.readAllBytes(copy.toPath()));
            // Checks through /proc that the download left no descriptor open on the local copy.
            assertFalse("local file left open", isOpen(copy));

            // delete returns nothing, so the file's absence on disk is the check.
            utils.delete("/clips", "door.mp4", sftp);
            assertFalse(new File(root, "clips/door.mp4").exists());
            sftp.getSession().disconnect();
        } finally {
            // stop(true) stops the server immediately rather than waiting for sessions to close.
            sshd.stop(true);
        }
    }

    /**
     * Walks the process's descriptor links in /proc/self/fd, which requires Linux; entries that
     * cannot be read are skipped and count as not matching.
     */
    private static boolean isOpen(File file) throws Exception {
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath())) return true;
            } catch (java.io.IOException ignored) {
            }
        }
        return false;
    }

    @Test
    public void mediaHelpersDecodeDumpAndLog() throws Exception {
        // Two bytes read low byte first: 0x34 then 0x12 gives 0x1234.
        assertEquals(0x1234, OWSPUtil.decodeInt(new byte[]{0x34, 0x12}, 0, 2));
        byte[] frame = {9, 0, 0, 0, 1, 0x09, 0, 0, 1, 0x65, 0x11, 0, 0, 0, 1};
        // Both arrays have a 0,0,0,1 sequence ending at index 4, and both expect 5, the index
        // right after it.
        assertEquals(5, OWSPUtil.getFirstNalu(frame));
        assertEquals(5, OWSPUtil.getFirstNalu(new byte[]{7, 0, 0, 0, 1}));
        // From index 9, right after the 0,0,1 at 6 to 8, the expected length is 2: bytes 9 and 10,
        // before the 0,0,0,1 that starts at 11.
        assertEquals(2, OWSPUtil.getNalLen(frame, 9));

        Class<?> log = Class.forName("com.quavito.WebrtcLog");
        Class<?> sinkType = Class.forName("com.quavito.WebrtcLog$LogSink");
        List<String> lines = new ArrayList<>();
        // Proxy sink that records, for every call, the method name followed by its first two
        // arguments.
        Object sink = Proxy.newProxyInstance(sinkType.getClassLoader(), new Class<?>[]{sinkType},
                (proxy, m, args) -> lines.add(m.getName() + " " + args[0] + " " + args[1]));
        // field uses getField, so sink and infoEnabled must be public static fields; null is the
        // target for static fields.
        field(log, "sink").set(null, sink);
        field(log, "infoEnabled").setBoolean(null, true);
        Class<?> dumperType = Class.forName("com.quavito.PcmDumper");
        Method getInstance = dumperType.getMethod("getInstance");
        getInstance.setAccessible(true);
        // The dumper is a singleton obtained through its public static getInstance.
        Object dumper = getInstance.invoke(null);
        File dir = new File(AppHost.app().getCacheDir(), "pcm");
        // The finally block restores the log fields so the sink and info logging do not leak into
        // later tests.
        try {
            // The directory is not created beforehand; the assertions below expect a not-exist log
            // line and still find the dump inside it.
            call(dumperType, dumper, "setDumpDir", dir.getPath() + File.separator);
            // With only the first flag set, the directory ends up holding exactly one file, named
            // start_ something.
            call(dumperType, dumper, "open", true, false, false, false);
            call(dumperType, dumper, "writeStartSamples", (Object) new short[]{1, -2});
            call(dumperType, dumper, "close");
        } finally {
            field(log, "sink").set(null, null);
            field(log, "infoEnabled").setBoolean(null, false);
        }
        File[] dumps = dir.listFiles();
        assertEquals(1, dumps.length);
        assertTrue(dumps[0].getName().startsWith("start_"));
        // Shorts written little-endian: 1 becomes 01 00 and -2 (0xFFFE) becomes FE FF.
        assertArrayEquals(new byte[]{1, 0, (byte) 0xfe, (byte) 0xff}, Files.readAllBytes(dumps[0].toPath()));
        // The first log line is the info-level message from setDumpDir about the missing
        // directory.
        assertTrue(lines.toString(), lines.get(0).startsWith("info webrtc:PcmDumper.setDumpDir(L:"));
        assertTrue(lines.get(0).endsWith(" FileUtils file not exist"));

        // The dump directory now points at a regular file, so opening with the second flag must
        // throw; Method.invoke wraps the failure, which still matches Exception.
        call(dumperType, dumper, "setDumpDir", dumps[0].getPath() + File.separator);
        assertThrows(Exception.class, () -> call(dumperType, dumper, "open", false, true, false, false));
        // Writing samples after that failed open must not throw.
        call(dumperType, dumper, "writeAecmSamples", (Object) new short[]{1});
    }

    @Test
    public void talkAudioAndFrameDisplay() throws Exception {
        short[] audio = new short[100];
        // Samples 1 to 100, with a clone kept so the processed array can be compared with the
        // input.
        for (int i = 0; i < audio.length; i++) audio[i] = (short) (i + 1);
        short[] processed = audio.clone();
        WebrtcAudio.setEnabled(false, true, true);
        WebrtcAudio.initModules();
        // With the flags given to setEnabled, processing must leave every sample unchanged.
        WebrtcAudio.processAudio(processed);
        WebrtcAudio.release();
        assertArrayEquals(audio, processed);

        // Chunk size is the value from Init times 3/2 in integer arithmetic, for example 1024
        // gives 1536 and 1025 gives 1537.
        int chunk = AacEncode.Init(1, 8000, 16000) * 3 / 2;
        byte[] pcm = new byte[chunk * 4];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
        java.io.ByteArrayOutputStream aac = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < 4; i++) {
            // Each chunk is encoded separately; a null result adds nothing, and the concatenation
            // must equal the input bytes exactly.
            byte[] out = AacEncode.Encode(java.util.Arrays.copyOfRange(pcm, i * chunk, (i + 1) * chunk));
            if (out != null) aac.write(out);
        }
        AacEncode.Releases();
        assertArrayEquals(pcm, aac.toByteArray());

        PlayerCore core = new PlayerCore(AppHost.app());
        // ThreadisTrue is set before the first message and cleared before the second, and each
        // setting is checked against the bitmap the view shows.
        core.ThreadisTrue = true;
        ImageView view = new ImageView(AppHost.app());
        DisplayHandler display = new DisplayHandler(core, view);
        // The buffer holds 8*8*4 bytes, enough for the 8x8 frame sent later as well as the 4x4
        // one.
        display.pRGBBuffer = java.nio.ByteBuffer.allocate(8 * 8 * 4);
        // Message.obtain(handler, what, arg1, arg2): what 1 with 4 and 4 as the two arguments,
        // handled directly without a looper.
        display.handleMessage(Message.obtain(display, 1, 4, 4));
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        core.ThreadisTrue = false;
        display.handleMessage(Message.obtain(display, 1, 8, 8));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // With ThreadisTrue cleared, the view may show no bitmap, but any bitmap still shown must
        // not be recycled.
        assertTrue(shown == null || !shown.isRecycled());
    }

    /**
     * getField finds public fields only, inherited ones included; setAccessible is still needed
     * when the declaring class itself is not public.
     */
    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Invokes the first public method with that name, so overloads are not told apart; exceptions
     * thrown by the method arrive wrapped in InvocationTargetException, and a missing name throws
     * NoSuchMethodException.
     */
    private static void call(Class<?> type, Object target, String name, Object... args) throws Exception {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void bitmapLoaderAndWidgetsWorkWhenCalled() throws Exception {
        Application app = AppHost.app();
        File picture = new File(app.getCacheDir(), "snap.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG on disk is the source for the first loads.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Bitmap> loaded = new ArrayList<>();
        CachedBitmapLoader loader = CachedBitmapLoader.getInstance(app);
        // First load finds nothing cached and returns null; the bitmap arrives later through the
        // callback.
        assertNull(loader.load(0, picture.getPath(), new Point(0, 0), false, (bitmap, url) -> loaded.add(bitmap)));
        long end = System.currentTimeMillis() + 5000;
        // Polls up to 5 s, advancing the main looper 50 ms each time so the delivery posted there
        // can run.
        while (loaded.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(40, loaded.get(0).getWidth());
        Bitmap cached = null;
        // The disk copy is written after delivery, so readFromDisk is polled until it returns a
        // bitmap or the same deadline passes.
        while (cached == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            cached = loader.readFromDisk(picture.getPath());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, cached.getWidth());
        // Now cached, load returns the bitmap directly instead of null.
        assertNotNull(loader.load(0, picture.getPath(), null, false, (bitmap, url) -> { }));
        // A refresh reads the changed picture, not the disk copy.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        loaded.clear();
        // The true flag forces a reread, so the new 20-pixel-wide picture is delivered instead of
        // the 40-pixel disk copy.
        loader.load(0, picture.getPath(), null, true, (bitmap, url) -> loaded.add(bitmap));
        assertTrue(new AppHost().waitFor(() -> !loaded.isEmpty(), 5));
        assertEquals(20, loaded.get(0).getWidth());
        // A clip whose frame could not be read shows the placeholder once and is read again later.
        String clip = new File(app.getCacheDir(), "clip.mp4").getPath();
        loaded.clear();
        // The clip does not exist yet, so no frame can be read; the callback still gets a non-null
        // bitmap.
        loader.load(1, clip, null, false, (bitmap, url) -> loaded.add(bitmap));
        assertTrue(new AppHost().waitFor(() -> !loaded.isEmpty(), 5));
        assertNotNull(loaded.get(0));
        // Metadata and a frame at time 0 registered for this path make the clip readable from now
        // on.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "30");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "20");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        loaded.clear();
        // Returning null shows the earlier placeholder was not cached for this path, and the
        // 30-wide frame is delivered.
        assertNull(loader.load(1, clip, null, false, (bitmap, url) -> loaded.add(bitmap)));
        assertTrue(new AppHost().waitFor(() -> !loaded.isEmpty(), 5));
        assertEquals(30, loaded.get(0).getWidth());

        FrameLayout parent = new FrameLayout(app);
        // Index 1 is selected, so only its row shows the right-hand image.
        BottomDialogAdapter adapter = new BottomDialogAdapter(app, new String[]{"Low", "High"}, 1);
        View row = adapter.getView(1, null, parent);
        assertEquals("High", ((TextView) row.findViewById(R.id.tv_left)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_right).getVisibility());
        // Reusing row as convertView for position 0 must hide the image again, so a recycled row
        // does not keep the selected state.
        assertEquals(View.GONE, adapter.getView(0, row, parent).findViewById(R.id.iv_right).getVisibility());

        NoTrackingTouchSeekBar seekBar = new NoTrackingTouchSeekBar(app);
        // A touch down returns false, so the seek bar does not take the gesture.
        assertFalse(seekBar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        // Only checks that dispatching a touch down does not throw.
        new HackyViewPager(app).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pages built in code: a page added later is placed beside the first, and a slide runs.
        CustomLayout pages = new CustomLayout(app);
        View added = new View(app);
        for (View page : new View[]{new View(app), added}) {
            pages.addView(page);
            // Measure and layout run after each addView, so the second page is placed by a layout
            // pass that already includes the first.
            pages.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(180, MeasureSpec.EXACTLY));
            pages.layout(0, 0, 320, 180);
        }
        // The second page starts at the container's width, 320, right beside the first.
        assertEquals(320, added.getLeft());
        pages.slideToNext();
        pages.computeScroll();
        MyVideoView video = new MyVideoView(app);
        // With exact 320x180 specs, the measured size must match them.
        video.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(180, MeasureSpec.EXACTLY));
        assertEquals(320, video.getMeasuredWidth());
        assertEquals(180, video.getMeasuredHeight());
    }
}
