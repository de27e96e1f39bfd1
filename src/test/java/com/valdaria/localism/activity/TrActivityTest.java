/*
 * Robolectric tests of the translation result screen and its three playback buttons: the dialect
 * button labelled with the dialect's name, rc_play_m, and the user's own recording. setUp teaches
 * the shadow MediaPlayer how long WAV files are, so playback ends on its own, and it records every
 * player created. Tests speak into TrFragmentTest's microphone, open TrActivity, tap a button and
 * wait for its voice_frame animation to start and stop. Other tests cover dialect 2 playing a
 * prefetched file from the cache directory, ZmqClient recovering after a reply that comes too
 * late, and a blank text the synthesiser refuses.
 */
package com.valdaria.localism.activity;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.common.ZmqClient;
import com.valdaria.localism.fragment.translate.TrFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.zeromq.ZMQ;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrActivityTest {
    /**
     * Holds every MediaPlayer the shadow creates during a test, in creation order. playing() looks
     * only at the last one.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Rule
    public final App.Servers servers = new App.Servers();

    @Before
    public void setUp() {
        // The phone's player: knows the length of any WAV file on disk (16 kHz mono 16-bit), by path or descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return "fd:" + new FileInputStream(fd).getChannel().size();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads by reflection the string that the shadow's DataSource keeps in its dataSource
            // field.
            String name = ReflectionHelpers.getField(source, "dataSource");
            long size = name.startsWith("fd:") ? Long.parseLong(name.substring(3)) : new File(name).length();
            // Lengths assume a 44-byte WAV header and 32 bytes per millisecond, that is 16,000
            // two-byte samples a second. A 32,044-byte file gives 1000 ms. A file with no bytes
            // past the header gets no media info.
            return size > 44 ? new ShadowMediaPlayer.MediaInfo((int) ((size - 44) / 32), 0) : null;
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Clears any recording source set during the test so it cannot carry over into the next
        // one.
        ShadowAudioRecord.clearSource();
    }

    /** The phone's text-to-speech service: has a Chinese voice and binds. */
    private static void phoneTts() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        // The screen's engine may not exist yet. In that case only the language is registered.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null) {
            // Reporting SUCCESS to the init listener finishes the binding that a real engine would
            // perform.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    private static boolean animating(TrActivity tr, int id) {
        // A button counts as animating while its image's drawable was created from voice_frame.
        // The wait loops below rely on it changing back when playback ends.
        return shadowOf(((ImageView) tr.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.voice_frame;
    }

    /** Whether the last player made plays this source (a path, or "fd:" and the file's size). */
    private boolean playing(String source) {
        MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
        // Both sides go through DataSource.toDataSource, so a path or an "fd:" size string
        // compares equal to what the shadow stored.
        return last != null && shadowOf(last).getDataSource().equals(DataSource.toDataSource(source)) && last.isPlaying();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, with 20000 as the limit that TrFragmentTest applies.
        TrFragmentTest.waitUntil(20000, Duration.ofMillis(50), condition);
    }

    @Test
    public void listenToTheResult() throws Exception {
        MainActivity main = App.startSignedIn("tina", "secret1");
        phoneTts();
        TrFragmentTest.microphone(8000);
        TrFragmentTest.speak(main, 1000);
        TrActivity tr = App.open(TrActivity.class);
        String text = ((TextView) tr.findViewById(R.id.record_loc)).getText().toString();
        assertFalse(text.isEmpty());
        assertEquals("听关中话发音", ((TextView) tr.findViewById(R.id.rc_play_l)).getText().toString());
        String appData = BaseApplication.getInstance().getAppDataPath();

        App.click(tr, R.id.rc_play_l);
        assertTrue(animating(tr, R.id.fayin_fy_iv));
        // The dialect audio is written to test.wav under the app data path before it plays. The
        // next line checks the file's first four bytes, read as a little-endian int.
        waitUntil(() -> playing(appData + "/test.wav"));
        assertEquals(0x46464952, Integer.reverseBytes(new DataInputStream(new FileInputStream(appData + "/test.wav")).readInt()));
        waitUntil(() -> !animating(tr, R.id.fayin_fy_iv));

        // The second button is checked only through its animation starting and stopping.
        App.click(tr, R.id.rc_play_m);
        assertTrue(animating(tr, R.id.fayin_pt_tv));
        waitUntil(() -> !animating(tr, R.id.fayin_pt_tv));

        App.click(tr, R.id.rc_play_my);
        assertTrue(animating(tr, R.id.fayin_wd_iv));
        // The user's own recording is named after the account, with the suffix tr1.
        waitUntil(() -> playing(appData + "/tina_tr1.wav"));
        waitUntil(() -> !animating(tr, R.id.fayin_wd_iv));
    }

    @Test
    public void dialect2PlaysThePrefetchedAudio() throws Exception {
        // Signs in with dialect 2 chosen, which the screen labels 上海话.
        MainActivity main = TrFragmentTest.startSignedIn("sue", "secret1", 2);
        TrFragmentTest.microphone(8000);
        TrFragmentTest.speak(main, 1000);
        TrActivity tr = App.open(TrActivity.class);
        assertEquals("听上海话发音", ((TextView) tr.findViewById(R.id.rc_play_l)).getText().toString());
        // The screen fetches this dialect's audio into the cache directory with an sh_ prefix. The
        // wait requires exactly one such file.
        waitUntil(() -> tr.getCacheDir().listFiles((dir, name) -> name.startsWith("sh_")).length == 1);
        File audio = tr.getCacheDir().listFiles((dir, name) -> name.startsWith("sh_"))[0];

        App.click(tr, R.id.rc_play_l);
        // That file plays through a file descriptor, so the source to match is "fd:" followed by
        // its size.
        waitUntil(() -> playing("fd:" + audio.length()));
        assertTrue(animating(tr, R.id.fayin_fy_iv));
        waitUntil(() -> !animating(tr, R.id.fayin_fy_iv));
    }

    @Test
    public void zmqClientAsksAgainAfterARequestWithoutReply() throws Exception {
        ZMQ.Context context = ZMQ.context(1);
        // A REP socket bound to a random local port answers the client's requests.
        ZMQ.Socket server = context.socket(ZMQ.REP);
        int port = server.bindToRandomPort("tcp://127.0.0.1");
        ZmqClient client = new ZmqClient();
        // With a timeout of 100, the first request gets no answer in time and sendRecvMsg returns
        // null.
        client.setTimeOut(100);
        client.connect("tcp://127.0.0.1:" + port);
        // The client runs on one extra thread so that the test thread can act as the server.
        ExecutorService phone = Executors.newSingleThreadExecutor();
        Future<byte[]> first = phone.submit(() -> client.sendRecvMsg("a".getBytes()));
        waitUntil(first::isDone);
        assertNull(first.get());
        // The server answers the first request only after the client gave up on it.
        server.recv(0);
        // A REP socket must reply before it can receive again, so the late answer is sent here to
        // keep the server usable.
        server.send("late");
        Future<byte[]> second = phone.submit(() -> client.sendRecvMsg("b".getBytes()));
        byte[][] request = new byte[1][];
        // Polls the server without blocking. second.isDone ends the wait early if the client
        // returns without sending, and the assertion below then fails.
        waitUntil(() -> (request[0] = server.recv(ZMQ.DONTWAIT)) != null || second.isDone());
        assertNotNull(request[0]);
        server.send("ok");
        waitUntil(second::isDone);
        // The second call must return "ok" and not the stale "late" reply.
        assertEquals("ok", new String(second.get()));
        client.close();
        server.close();
        // Both sockets are closed before term, because in ZeroMQ term waits for open sockets.
        context.term();
    }

    @Test
    public void synthesisError() throws Exception {
        MainActivity main = App.startSignedIn("tina", "secret1");
        // Opened as TrFragment opens it, for a recognised text the synthesiser refuses (blank).
        TrActivity.start(main, 1, " ");
        TrActivity tr = App.open(TrActivity.class);
        String wav = BaseApplication.getInstance().getAppDataPath() + "/test.wav";
        // The player fails on test.wav with FileNotFoundException, as it would if the file had
        // never been written.
        ShadowMediaPlayer.addException(DataSource.toDataSource(wav), new FileNotFoundException(wav));

        App.click(tr, R.id.rc_play_l);
        waitUntil(() -> !players.isEmpty());
        // No WAV file is written for the blank text, and the player made for it is not playing.
        assertFalse(new File(wav).exists());
        assertFalse(players.get(0).isPlaying());
    }
}
