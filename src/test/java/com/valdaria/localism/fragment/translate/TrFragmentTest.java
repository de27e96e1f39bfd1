/*
 * Robolectric tests of the translate tab's hold-to-talk button. microphone feeds ShadowAudioRecord
 * a tone, speak presses the button, waits in real time and releases it, and the tests follow the
 * layouts, the saved WAV and the screen or toast that follows. Failures are covered too: silence,
 * a stopped back end, a cancelled press and a dialect that opens search instead. This waitUntil
 * moves the main looper's clock by a chosen step and also sleeps in real time, so both posted work
 * and time-based work can progress. tearDown removes the audio source so one test's microphone
 * doesn't carry into the next.
 */
package com.valdaria.localism.fragment.translate;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.TrActivity;
import com.valdaria.localism.activity.search.NewSearchActivity;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.common.NetUtil;
import com.valdaria.localism.util.MD5Util;
import com.valdaria.localism.util.OKHttp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrFragmentTest {

    @Rule
    public final App.Servers servers = new App.Servers();

    @Before
    public void setUp() {
    }

    @After
    public void tearDown() {
        // Without this, the last test's tone source would stay installed for the following tests.
        ShadowAudioRecord.clearSource();
    }

    /** A microphone: delivers 16-bit samples in real time, a 440 Hz tone of the given amplitude. */
    public static void microphone(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across calls, so the sine carries on where the last read stopped
            // instead of restarting at zero.
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each 16-bit sample is written little-endian, low byte first. The loop stops when
                // fewer than two bytes remain, so with an odd size the last byte is left
                // unchanged.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    // The sample rate is 16000, so sample 10 gives a phase of 2π·440·10/16000 ≈
                    // 1.73 rad. An amplitude of 0 gives silence.
                    short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                try {
                    // At 16000 samples a second and 2 bytes each, 32 bytes are produced per
                    // millisecond. A 3200-byte read therefore blocks for 100 ms, which paces
                    // delivery in real time.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so that whoever stopped the reading thread
                    // still sees it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Runs the main looper, its clock stepping by step, until the condition holds (fails after millis). */
    public static void waitUntil(long millis, Duration step, BooleanSupplier condition) throws InterruptedException {
        // The timeout is in wall-clock time, so large steps can push the looper's clock far ahead.
        // With a 5 s step and a 20 ms sleep, about 250 s of clock pass per real second.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
    }

    /** Opens the translate tab and holds tr_m2l for the given time. */
    public static void speak(MainActivity main, long millis) throws InterruptedException {
        App.click(main, R.id.tab_tr);
        View button = main.findViewById(R.id.tr_m2l);
        // obtain takes the down time, the event time, the action, x, y and meta state. The down
        // event is at time 0 and the up event at millis, so the event times match the hold.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The real sleep gives the recorder time to read from the source while the button is held.
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Registers an account whose dialect the back end has set to schema, then signs it in in the app. */
    public static MainActivity startSignedIn(String name, String password, int schema) throws Exception {
        App.register(name, password);
        Map<String, String> map = new HashMap<>();
        map.put("uname", name);
        map.put("pwd", MD5Util.md5(password));
        JSONObject login = new JSONObject(OKHttp.getPostCall("/login", map).execute().body().string());
        map.clear();
        // /changeSchema reads its session from sessId with a capital I, unlike the other paths,
        // which read sessid.
        map.put("sessId", login.getJSONObject("datas").getString("sessid"));
        // The back end accepts schemas 1 to 3 only and answers with an error otherwise.
        map.put("schema", String.valueOf(schema));
        OKHttp.getPostCall("/changeSchema", map).execute().close();
        // The schema is changed before the phone signs in, so the signed-in user already has the
        // new dialect.
        return App.signIn(App.startToLogin(), name, password);
    }

    private static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void translateByVoice() throws Exception {
        MainActivity main = App.startSignedIn("tina", "secret1");
        // Before any speech, the result list already shows two rows.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.tr_result_view)).getAdapter().getItemCount());
        microphone(8000);
        speak(main, 1000);
        // Right after release, the recognising view is shown and the normal layout is hidden.
        assertEquals(View.VISIBLE, visibility(main, R.id.tr_recognize));
        assertEquals(View.GONE, visibility(main, R.id.tr_normal_layout));

        Intent next = Launcher.nextScreen(30000);
        assertEquals(TrActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getLongExtra("lid", 0));
        assertFalse(next.getStringExtra("text").isEmpty());
        assertEquals(View.VISIBLE, visibility(main, R.id.tr_normal_layout));
        assertEquals(View.GONE, visibility(main, R.id.tr_recognize));
        File wav = new File(BaseApplication.getInstance().getAppDataPath(), "tina_tr1.wav");
        // A WAV header is 44 bytes, and 16000 bytes of 16-bit samples at 16000 a second is half a
        // second, so a one-second hold must produce more than that.
        assertTrue(wav.length() > 44 + 16000);
    }

    @Test
    public void silentRecordingAndNoServerAnswer() throws Exception {
        MainActivity main = App.startSignedIn("tina", "secret1");
        microphone(0);
        speak(main, 500);
        // A recording of zeros ends with the failure toast checked here, and the normal layout
        // comes back.
        waitUntil(30000, Duration.ofMillis(50), () -> "识别失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, visibility(main, R.id.tr_normal_layout));

        microphone(8000);
        Backend.stop();
        speak(main, 500);
        // jeromq's clock is Robolectric's: advance it fast; each of the 3 polls still waits its 30 s in real time.
        waitUntil(150000, Duration.ofSeconds(5), () -> "查询失败，请检查网络是否畅通！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, visibility(main, R.id.tr_normal_layout));
        // A null here means that no screen was started during the 100 ms wait.
        assertNull(Launcher.nextScreen(100));
    }

    @Test
    public void cancelledPress() throws Exception {
        MainActivity main = App.startSignedIn("tina", "secret1");
        microphone(8000);
        App.click(main, R.id.tab_tr);
        View button = main.findViewById(R.id.tr_m2l);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(300);
        // ACTION_CANCEL replaces ACTION_UP. The checks that follow require that the press still
        // ends as it would on release: the WAV is written, the button's drawable is restored and
        // the normal layout is shown.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertTrue(new File(BaseApplication.getInstance().getAppDataPath(), "tina_tr1.wav").exists()); // the recorder stopped
        assertEquals(R.drawable.button_gz, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(main, R.id.tr_normal_layout));
    }

    @Test
    public void netUtilSendsASecondRequest() throws Exception {
        NetUtil net = new NetUtil();
        net.setTimeOut(100);
        // No server answers; the second request is sent after the first one closed its context.
        Future<byte[]> second = Executors.newSingleThreadExecutor().submit(() -> {
            // The first call's result is thrown away. Only the second call, made after the first
            // has finished, is checked.
            net.login(new byte[1]);
            return net.login(new byte[1]);
        });
        // The main looper keeps running while the worker thread waits out its timeouts.
        waitUntil(10000, Duration.ofMillis(50), second::isDone);
        assertNull(second.get());
    }

    @Test
    public void dialect3OpensSearch() throws Exception {
        MainActivity main = startSignedIn("sam", "secret1", 3);
        microphone(8000);
        speak(main, 300);
        assertEquals(NewSearchActivity.class.getName(), Launcher.nextScreen(5000).getComponent().getClassName());
        assertEquals(View.GONE, visibility(main, R.id.tr_recognize));
        // For schema 3, the absence of sam_tr1.wav shows that no recording file was kept for
        // translation.
        assertFalse(new File(BaseApplication.getInstance().getAppDataPath(), "sam_tr1.wav").exists());
    }
}
