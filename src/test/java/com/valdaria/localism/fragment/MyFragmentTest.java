/*
 * Robolectric tests of the My tab, run with the servers that the App.Servers rule sets up for each
 * test. Some tests first create study history, favourites or a second session over HTTP through
 * OKHttp. They then sign in on the phone, so the app syncs that data down, and read the tab's
 * rows, header and avatar. The helpers depend on Robolectric's application shadow and main looper.
 * myTab, open and choose each click a view and then read the fragment, started intent or popup
 * that the click produced, so they must run right after that click.
 */
package com.valdaria.localism.fragment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.record.NewRecordActivity;
import com.valdaria.localism.util.DataOperator;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import static com.valdaria.localism.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    /**
     * JUnit gives each test a fresh directory for the JPEG files that picture writes, and deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The phone's media provider, as far as Intent needs it: Android converts a camera's file://
     * EXTRA_OUTPUT through MediaStore.scanFile (call "scan_file" with the path) for apps targeting below R.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports a successful start, so the provider stays in use.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only call is exercised, so queries and the other operations below just return null
            // or 0.
            return null;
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

    @Rule
    public final App.Servers servers = new App.Servers();

    @Before
    public void setUp() {
        // Registered under MediaStore.AUTHORITY before every test, so resolver calls to that
        // authority reach MediaProvider.call instead of finding no provider.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
    }

    /** Runs the main looper (and its clock) for a moment. */
    private static void idle() {
        // idleFor moves the paused main looper's clock 100 ms ahead and runs every message due by
        // then, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens the My tab of the main screen and returns its fragment. */
    private static MyFragment myTab(MainActivity main) throws InterruptedException {
        App.click(main, R.id.tab_my);
        // The tab click only queues the fragment change, so the looper has to run before the
        // fragment manager is searched.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return (MyFragment) f;
            }
        }
        // Fails the test if no MyFragment is attached once the tab has switched.
        throw new AssertionError("no MyFragment");
    }

    /** Calls the back end as another client of the account would (stand-in set-up). */
    private static JSONObject post(String path, String... keyValues) throws Exception {
        Map<String, String> map = new HashMap<>();
        // keyValues alternate key and value, so ("lid", "1111") becomes one map entry. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        // try-with-resources closes the response after its body has been read and parsed as a
        // fastjson object.
        try (Response r = OKHttp.getPostCall(path, map).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** Registers the account and signs it in on the server as another client; returns that session. */
    private static String sessionOf(String name, String password) throws Exception {
        App.register(name, password);
        // Registers first and then signs in, so the returned sessid belongs to an existing account
        // and can be passed to post.
        return App.signInElsewhere(name, password);
    }

    /** The My tab's list once it shows count rows. */
    private static RecyclerView rows(MyFragment my, int count) throws InterruptedException {
        RecyclerView list = (RecyclerView) my.getView().findViewById(R.id.my_recycler);
        // The wait ends only when the adapter is set and exactly count rows are laid out, so a
        // list that is still filling keeps it waiting.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    private static String text(RecyclerView list, int row) {
        // row is a child index on screen, not an adapter position, so it only reaches rows that
        // are already laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.localism_txt)).getText().toString();
    }

    /** Clicks a row and returns the lid the record screen is started with. */
    private static long open(RecyclerView list, int row) {
        // performClick runs the row's listener at once. getNextStartedActivity then takes that
        // intent from the application shadow's queue and removes it.
        list.getChildAt(row).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewRecordActivity.class.getName(), next.getComponent().getClassName());
        // -1 comes back when the intent has no lid, and it never matches the ids the tests expect.
        return next.getLongExtra("lid", -1);
    }

    private File picture(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 64x64 bitmap, compressed as JPEG at quality 90, gives a small but valid
            // image file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Clicks the avatar and a button of the popup it opens; returns the intent the app started. */
    private static Intent choose(MyFragment my, int button) {
        my.getView().findViewById(R.id.head_pic_iv).performClick();
        // The popup is read as the latest one the application shadow saw, so it must be fetched
        // right after the avatar click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String userPic() {
        // The tests treat an empty user_pic as meaning no avatar has been uploaded yet.
        return new DataOperator(null).getCurrentUser().getUser_pic();
    }

    @Test
    public void profileHeader() throws Exception {
        MyFragment my = myTab(App.startSignedIn("alice", "secret1"));
        assertEquals("alice", ((TextView) my.getView().findViewById(R.id.my_nickname)).getText().toString());
        assertEquals("关中话", ((TextView) my.getView().findViewById(R.id.my_schema)).getText().toString());
        ImageView head = (ImageView) my.getView().findViewById(R.id.head_pic_iv);
        // getCreatedFromResId confirms the avatar still shows the bundled header_pic drawable, not
        // a downloaded picture.
        assertEquals(R.drawable.header_pic, shadowOf(head.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void studyHistory() throws Exception {
        String sessid = sessionOf("alice", "secret1");
        // Three studies are posted but two rows are expected: only the two with schema 1 are
        // listed, since a new account's schema is 1.
        post("/studyHistory", "sessid", sessid, "lid", "1111", "sub_cate", "0", "schema", "1");
        // The 5 ms pause gives lid 1211 a later stu_time than lid 1111. Row 1 opening 1111
        // therefore shows the list is newest first.
        Thread.sleep(5);
        post("/studyHistory", "sessid", sessid, "lid", "1211", "sub_cate", "12", "schema", "1");
        post("/studyHistory", "sessid", sessid, "lid", "2111", "sub_cate", "0", "schema", "2");
        // Signing in on the phone syncs them down (/synchroAllData).
        MyFragment my = myTab(App.signIn(App.startToLogin(), "alice", "secret1"));
        RecyclerView list = rows(my, 2);
        assertEquals("今天", text(list, 0));
        assertEquals("你好", text(list, 1));
        assertEquals(1111, open(list, 1));
    }

    @Test
    public void favourites() throws Exception {
        String sessid = sessionOf("alice", "secret1");
        // Of the three favourites, 1211 is posted with isFav false and is left out. 1112 is posted
        // after the pause, so it comes first and row 0 opens it.
        post("/collectionLoc", "sessid", sessid, "lid", "1111", "schema", "1", "isFav", "true");
        Thread.sleep(5);
        post("/collectionLoc", "sessid", sessid, "lid", "1112", "schema", "1", "isFav", "true");
        post("/collectionLoc", "sessid", sessid, "lid", "1211", "schema", "1", "isFav", "false");
        MyFragment my = myTab(App.signIn(App.startToLogin(), "alice", "secret1"));
        // Switches the tab's list from study history to favourites.
        App.click(my.getActivity(), R.id.my_top_fav);
        RecyclerView list = rows(my, 2);
        assertEquals("吃饭了吗", text(list, 0));
        assertEquals("你好", text(list, 1));
        assertEquals(1112, open(list, 0));
    }

    @Test
    public void changeTheAvatar() throws Exception {
        MyFragment my = myTab(App.startSignedIn("alice", "secret1"));
        // The phone's camera writes the photo where the app asked, then answers OK.
        Intent camera = choose(my, R.id.btn_camera_list);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT names the file the app expects the photo in. The test creates its parent
        // folders and moves a real JPEG there.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        photo.getParentFile().mkdirs();
        assertTrue(picture("camera.jpg").renameTo(photo));
        // The result carries null data, as a camera does once it has written to EXTRA_OUTPUT, so
        // the app has to read the file it asked for.
        shadowOf(my.getActivity()).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload runs asynchronously, so the test waits until the stored user has a picture
        // URL.
        waitUntil(() -> !userPic().isEmpty());
        String first = userPic();
        // The back end builds user_pic as its base URL plus "/upload/" plus the stored name. The
        // URL itself is the failure message.
        assertTrue(first, first.startsWith("http://server.example:8080/upload/"));

        // The gallery answers with the picked picture.
        Intent gallery = choose(my, R.id.btn_photo_list);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(my.getActivity()).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.jpg"))));
        // The test waits for a change away from the first URL rather than for a non-empty one,
        // because the camera upload already filled it.
        waitUntil(() -> !userPic().equals(first));
        // Stored names are the upload count plus one, an underscore and the cleaned file name, for
        // example "2_picked.jpg", so the URL ends with picked.jpg.
        assertTrue(userPic().endsWith("picked.jpg"));
    }

    @Test
    public void avatarNotChangedWhenGalleryCancelledOrUploadFails() throws Exception {
        MyFragment my = myTab(App.startSignedIn("alice", "secret1"));
        Intent gallery = choose(my, R.id.btn_photo_list);
        // A cancelled gallery pick sends nothing and only shows the toast checked below.
        shadowOf(my.getActivity()).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());

        // The session was replaced by a sign-in elsewhere: the server refuses the upload.
        post("/login", "uname", "alice", "pwd", MD5Util.md5("secret1"));
        gallery = choose(my, R.id.btn_photo_list);
        shadowOf(my.getActivity()).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("picked.jpg"))));
        // The check waits until some log message contains "response code", so it is not made
        // before the app has logged that.
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("response code")));
        // The first pick was cancelled and the second was refused, so user_pic keeps the empty
        // value a new account starts with.
        assertEquals("", userPic());
    }
}
