/*
 * Robolectric tests of the localism screen opened from Home's hot list. They cover playing the
 * dialect recordings, speaking the Mandarin text, recording oneself for a score, stepping through
 * a category and favouriting. They also cover missing recordings, the ends of the list, an unknown
 * id and an ended session. openHot signs in at most once per test, clicks a hot row and returns
 * the NewRecordActivity it starts. Audio is faked through Robolectric shadows: MICROPHONE feeds a
 * generated tone to the recorder, and playable gives the shadow media player a length for each
 * file it must play.
 */
package com.valdaria.localism.activity.record;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.activity.login.LoginActivity;
import com.valdaria.localism.base.BaseApplication;
import com.valdaria.localism.bean.StudyHistory;
import com.valdaria.localism.bean.Ucollection;
import com.valdaria.localism.common.TTSHelper;
import com.valdaria.localism.common.UploadHelper;
import com.valdaria.localism.util.DataOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Locale;

import backend.Backend;

import static com.valdaria.localism.activity.PasswordTest.openSettingsRow;
import static com.valdaria.localism.App.clickForDialog;
import static com.valdaria.localism.App.confirm;
import static com.valdaria.localism.App.message;
import static com.valdaria.localism.App.signInElsewhere;
import static com.valdaria.localism.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewRecordActivityTest {
    /**
     * JUnit makes a new instance for each test, so this starts null in every test; openHot fills
     * it on first use, later openHot calls reuse it, and favourite and sessionEnded go back to it
     * after leaving a record screen.
     */
    private MainActivity main;

    @Rule
    public final App.Servers servers = new App.Servers();

    @Before
    public void setUp() {
        // Each start of the app on a phone is a new process: no speech engine is left from an earlier test.
        ReflectionHelpers.setStaticField(TTSHelper.class, "INSTANCE", null);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Clears the fake microphone so a test that never sets a source does not read the tone.
        ShadowAudioRecord.clearSource();
        waitUntil(() -> !UploadHelper.getInstance().isUploading()); // the shared uploader is free for the next test
    }

    /** Signed in as alice (关中话), clicks a row of Home's hot list and opens the screen it starts. */
    private NewRecordActivity openHot(int row) throws Exception {
        if (main == null) {
            main = App.startSignedIn("alice", "secret1");
        }
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.home_hot);
        // Idling the main looper lets the RecyclerView lay out its rows; before layout,
        // findViewHolderForAdapterPosition has no holder to return.
        shadowOf(Looper.getMainLooper()).idle();
        hot.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.localism_txt).performClick();
        return App.open(NewRecordActivity.class);
    }

    /** Where the app keeps a dialect recording, spelt as the app spells it. */
    private static String recording(String name) {
        // DataSource lookups and the file checks match by exact string, so playable and the waits
        // below only find the file if this spelling equals the app's.
        return BaseApplication.getInstance().getRecordPath() + "record/" + name;
    }

    /** The phone's media player knows the length of a file it can play. */
    private static void playable(String path, int millis) {
        // The shadow player needs media info registered for a data source before it can prepare
        // it; with the 1000 ms used in the tests, idling past that length completes playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** The phone's microphone: a 440 Hz tone, handed over in real time as 16-bit samples. */
    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        // A running sample index that every read advances; because MICROPHONE is static, the tone
        // carries on across reads and across tests.
        private long sample;

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Writes little-endian 16-bit pairs; stopping at i + 1 < size leaves a final odd byte
            // unwritten. Sample 9 gives 8000 × sin(2π × 440 × 9 / 16000) ≈ 8000 × 0.9999, cast to
            // 7998.
            for (int i = 0; i + 1 < size; i += 2) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
                // Low byte first, then the high byte from v >> 8: for 7998 (0x1F3E) that is 0x3E,
                // then 0x1F.
                data[offset + i] = (byte) v;
                data[offset + i + 1] = (byte) (v >> 8);
            }
            try {
                // At 16000 samples of 2 bytes each, 32 bytes make one millisecond, so sleeping
                // size / 32 ms paces delivery like a real microphone; a 3200-byte read sleeps 100
                // ms.
                Thread.sleep(size / 32);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, so code further up on this
                // thread can still see the interruption.
                Thread.currentThread().interrupt();
            }
            return size;
        }
    };

    /** Where the app keeps the user's own recording of the localism. */
    private static String myRecording(String lid) {
        // The user part of the name is fixed to alice, the user openHot signs in.
        return BaseApplication.getInstance().getAppDataPath() + "/alice_" + lid + ".wav";
    }

    /** Records for a moment (btn_record, btn_stop) and returns the dialog of the server's answer. */
    private static Dialog recordYourself(NewRecordActivity record) throws InterruptedException {
        // The source is set before btn_record is clicked, so the recording reads the tone from the
        // start.
        ShadowAudioRecord.setSource(MICROPHONE);
        App.click(record, R.id.btn_record);
        assertEquals(View.VISIBLE, record.findViewById(R.id.btn_stop).getVisibility());
        // About 400 ms of real time gives roughly 400 × 32 = 12800 bytes of audio, well over the
        // 3200 bytes the header check in recordYourselfForAScore needs.
        Thread.sleep(400);
        return clickForDialog(record, R.id.btn_stop);
    }

    private static int drawableId(NewRecordActivity a, int id) {
        // Robolectric records which resource id a drawable was made from, which lets the tests
        // tell fav_nor from fav_sel without comparing images.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean animating(NewRecordActivity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // False both for a still image and for an animation that exists but is stopped.
        return d instanceof AnimationDrawable && ((AnimationDrawable) d).isRunning();
    }

    private static String text(NewRecordActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void hearTheDialect() throws Exception {
        NewRecordActivity record = openHot(0);
        assertEquals("你好", text(record, R.id.record_loc));
        assertEquals("听关中话发音", text(record, R.id.fayin_fy_tv));
        assertEquals(View.VISIBLE, record.findViewById(R.id.fayin_nan_imgv).getVisibility());
        assertEquals(View.VISIBLE, record.findViewById(R.id.fayin_nv_imgv).getVisibility());
        String male = recording("1111_m.mp3");
        // The male file arrives in the background; its length is only registered once the file is
        // non-empty and the play button is clickable.
        waitUntil(() -> new File(male).length() > 0 && record.findViewById(R.id.fayin_fy_btn).isClickable());

        playable(male, 1000);
        App.click(record, R.id.fayin_fy_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(animating(record, R.id.fayin_fy_iv));
        // Advancing 1100 ms passes the 1000 ms registered for the file, so playback completes and
        // the animation must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(animating(record, R.id.fayin_fy_iv));

        App.click(record, R.id.fayin_nv_imgv);
        String female = recording("1111_f.mp3");
        waitUntil(() -> new File(female).length() > 0);
        // The view tags hold drawable ids, so the selected and unselected voice icons can be
        // checked without reading images.
        assertEquals(R.drawable.home_icon_woman_sel, record.findViewById(R.id.fayin_nv_imgv).getTag());
        assertEquals(R.drawable.home_icon_man_nor, record.findViewById(R.id.fayin_nan_imgv).getTag());
        playable(female, 1000);
        App.click(record, R.id.fayin_fy_btn);
        shadowOf(Looper.getMainLooper()).idle();
        // Reading mMediaPlayer's data source shows that the second play uses the female file.
        assertEquals(DataSource.toDataSource(female), shadowOf(record.mMediaPlayer).getDataSource());
    }

    @Test
    public void hearMandarin() throws Exception {
        // Added before the screen opens, so the availability is already in place whenever the app
        // checks it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE); // the phone has a Chinese voice
        NewRecordActivity record = openHot(0);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call onInit by itself, so the test calls it with SUCCESS to
        // make the engine usable.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the phone's speech service is bound
        // Two takes check that each click starts the animation, adds exactly one spoken text once
        // the looper runs, and leaves the animation stopped.
        for (int take = 1; take <= 2; take++) {
            App.click(record, R.id.fayin_pt_btn);
            assertTrue(animating(record, R.id.fayin_pt_iv));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(take, shadowOf(engine).getSpokenTextList().size());
            assertFalse(animating(record, R.id.fayin_pt_iv));
        }
        assertEquals("你好", shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void recordYourselfForAScore() throws Exception {
        NewRecordActivity record = openHot(0);
        assertEquals(View.GONE, record.findViewById(R.id.fayin_wd_btn).getVisibility());
        Dialog answer = recordYourself(record);
        assertEquals(View.VISIBLE, record.findViewById(R.id.fayin_wd_btn).getVisibility());
        // Reads the standard 44-byte WAV header: the RIFF tag, the channel count at byte 22, and
        // the sample rate little-endian at bytes 24 and 25 (16000 is 0x3E80, so 0x80 then 0x3E).
        try (RandomAccessFile wav = new RandomAccessFile(myRecording("1111"), "r")) {
            byte[] head = new byte[44];
            wav.readFully(head);
            assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
            assertEquals(1, head[22]); // mono
            assertEquals(16000, (head[24] & 0xff) | (head[25] & 0xff) << 8);
            // 32000 bytes is one second of 16 kHz 16-bit mono audio, so more than 3200 data bytes
            // means over 100 ms was recorded.
            assertTrue(wav.length() > 44 + 32000 / 10);
        }
        assertEquals("学习记录已保存", message(answer));
        confirm(answer);
        // The score only appears some time after the dialog is confirmed, so the test polls for it
        // rather than checking at once.
        waitUntil(() -> record.findViewById(R.id.score).getVisibility() == View.VISIBLE); // the recording was scored
        assertFalse(text(record, R.id.score_result).isEmpty());
        StudyHistory history = new DataOperator(null).getRealm().where(StudyHistory.class).equalTo("lid", 1111L).findFirst();
        assertEquals("alice", history.getUname());
        assertEquals(11, history.getSub_cate());
    }

    @Test
    public void replayMyRecording() throws Exception {
        NewRecordActivity record = openHot(0);
        confirm(recordYourself(record));
        String wav = myRecording("1111");
        // The data length divided by 32 bytes per millisecond gives the duration: a 12844-byte
        // file holds 12800 data bytes, which is 400 ms.
        int millis = (int) ((new File(wav).length() - 44) / 32); // 16 kHz, 16-bit mono
        // Registered under the context-and-Uri form of the data source, the form in which this
        // file is looked up when replayed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record, Uri.parse(wav)), new ShadowMediaPlayer.MediaInfo(millis, 0));
        App.click(record, R.id.fayin_wd_btn);
        SeekBar seek = (SeekBar) record.findViewById(R.id.replay_seek);
        assertEquals(millis, seek.getMax());
        // Halfway through, progress has moved and the animation runs; after a further full length,
        // playback is over and the animation has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 2));
        assertTrue(seek.getProgress() > 0);
        assertTrue(animating(record, R.id.fayin_wd_iv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertFalse(animating(record, R.id.fayin_wd_iv));
    }

    @Test
    public void previousAndNext() throws Exception {
        NewRecordActivity record = openHot(1); // 谢谢 opens category 12: 谢谢, 对不起 (male recording only)
        App.click(record, R.id.btn_next);
        assertEquals("对不起", text(record, R.id.record_loc));
        // The female voice button is hidden for an entry that has only a male recording.
        assertEquals(View.GONE, record.findViewById(R.id.fayin_nv_imgv).getVisibility());
        playable(recording("1122_m.mp3"), 1000);
        App.click(record, R.id.fayin_fy_btn); // fetched now, then played
        // This polls in real time because the recording is fetched in the background before it
        // plays; once it plays, the latest dialog must be closed.
        waitUntil(() -> record.mMediaPlayer != null && record.mMediaPlayer.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        App.click(record, R.id.btn_pre);
        assertEquals("谢谢", text(record, R.id.record_loc));
        assertEquals(View.VISIBLE, record.findViewById(R.id.fayin_nv_imgv).getVisibility());
    }

    @Test
    public void favourite() throws Exception {
        NewRecordActivity record = openHot(0);
        assertEquals(R.drawable.fav_nor, drawableId(record, R.id.nav_fav_btn));
        Dialog answer = clickForDialog(record, R.id.nav_fav_btn);
        assertEquals("收藏成功", message(answer));
        assertEquals(R.drawable.fav_nor, drawableId(record, R.id.nav_fav_btn));
        confirm(answer);
        // The icon changes to fav_sel only after the success dialog is confirmed, not when the
        // answer arrives.
        assertEquals(R.drawable.fav_sel, drawableId(record, R.id.nav_fav_btn));
        Ucollection fav = new DataOperator(null).getRealm().where(Ucollection.class).equalTo("lid", 1111L).findFirst();
        assertTrue(fav.isFav());
        App.click(record, R.id.nav_bak_btn);
        assertEquals("你好", favourites(main));

        // Logging out and signing in again checks that the favourite is still listed for alice on
        // a new main screen.
        openSettingsRow(main, "退出登录");
        confirm(ShadowDialog.getLatestDialog());
        MainActivity again = App.signIn(App.open(LoginActivity.class), "alice", "secret1");
        assertEquals("你好", favourites(again));
    }

    /** The text of the only row of My tab's favourites. */
    private static String favourites(MainActivity main) throws InterruptedException {
        App.click(main, R.id.tab_my);
        App.click(main, R.id.my_top_fav);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler);
        // The wait needs exactly one laid-out child, so this helper only fits a user with a single
        // favourite.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        return ((TextView) list.getChildAt(0).findViewById(R.id.localism_txt)).getText().toString();
    }

    @Test
    public void recordingTheServerLacks() throws Exception {
        // 1112 is the next entry in category 11 and 1121 the entry behind hot row 1, as the checks
        // below show; both are removed before the screen opens.
        Backend.removeRecording("1112_m.mp3");
        Backend.removeRecording("1121_m.mp3");
        NewRecordActivity record = openHot(0);
        waitUntil(() -> new File(recording("1111_m.mp3")).exists());
        App.click(record, R.id.btn_next); // 吃饭了吗: the play button stays as 你好 left it
        // A missing recording gives the message, no animation and no file left on disk.
        Dialog answer = clickForDialog(record, R.id.fayin_fy_btn);
        assertEquals("录音文件不存在", message(answer));
        assertFalse(animating(record, R.id.fayin_fy_iv));
        assertFalse(new File(recording("1112_m.mp3")).exists());

        App.click(record, R.id.nav_bak_btn);
        NewRecordActivity thanks = openHot(1); // 谢谢, opened afresh
        // Opened afresh, the screen disables the play button on its own, without a click.
        waitUntil(() -> !thanks.findViewById(R.id.fayin_fy_btn).isClickable());
    }

    @Test
    public void leftBeforeTheAnswers() throws Exception {
        NewRecordActivity record = openHot(0);
        ShadowAudioRecord.setSource(MICROPHONE);
        // Stopping after 200 ms starts the save, and the screen is left while the progress dialog
        // still shows.
        App.click(record, R.id.btn_record);
        Thread.sleep(200);
        App.click(record, R.id.btn_stop);
        Dialog progress = ShadowDialog.getLatestDialog();
        App.click(record, R.id.nav_bak_btn);
        waitUntil(() -> !progress.isShowing()); // the study history's answer came
        // No new dialog appears once the screen is gone: the latest dialog is still the progress
        // dialog, now hidden.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void entryNotInTheDatabase() throws Exception {
        main = App.startSignedIn("alice", "secret1");
        // Lid 9999 is not in the data, so opening the screen shows only the empty-result toast.
        NewRecordActivity.start(main, 9999);
        App.open(NewRecordActivity.class);
        assertEquals(main.getString(R.string.search_count_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endOfTheList() throws Exception {
        NewRecordActivity record = openHot(0); // 你好 opens category 11: 你好, 吃饭了吗
        String empty = record.getString(R.string.search_count_empty);
        // On the first entry btn_pre shows the toast and stays put; two btn_next clicks move once
        // and then hit the end, making two toasts in all.
        App.click(record, R.id.btn_pre);
        assertEquals(empty, ShadowToast.getTextOfLatestToast());
        assertEquals("你好", text(record, R.id.record_loc));
        App.click(record, R.id.btn_next);
        App.click(record, R.id.btn_next);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("吃饭了吗", text(record, R.id.record_loc));
    }

    @Test
    public void sessionEnded() throws Exception {
        NewRecordActivity record = openHot(0);
        // A second sign-in ends the session this screen holds, so the favourite click sends the
        // app back to login and finishes the screen.
        signInElsewhere("alice", "secret1");
        App.click(record, R.id.nav_fav_btn);
        assertNotNull(App.open(LoginActivity.class));
        assertTrue(record.isFinishing());

        // The record-and-stop path leads the same way to login after the stale session.
        NewRecordActivity again = openHot(1);
        ShadowAudioRecord.setSource(MICROPHONE);
        App.click(again, R.id.btn_record);
        Thread.sleep(200);
        App.click(again, R.id.btn_stop);
        assertNotNull(App.open(LoginActivity.class));
        assertTrue(again.isFinishing());
    }
}
