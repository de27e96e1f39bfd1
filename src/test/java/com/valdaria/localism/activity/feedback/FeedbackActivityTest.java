/*
 * Robolectric tests of the feedback screen, which is reached through the settings list on the My
 * tab. clickAdd taps the grid's last cell and then the popup's gallery button. pick answers the
 * ACTION_PICK with a JPEG written to a temporary folder and moves the screen through stop and
 * restart. Tests send text, a phone number and two pictures, and check that the form resets and
 * the server stored both pictures. Other tests check that empty text is refused with a toast, and
 * that the grid holds at most four pictures and a double tap removes only one.
 */
package com.valdaria.localism.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdaria.localism.App;
import com.valdaria.localism.Launcher;
import com.valdaria.localism.R;
import com.valdaria.localism.activity.MainActivity;
import com.valdaria.localism.util.OKHttp;

import org.junit.Rule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.Response;

import static com.valdaria.localism.App.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * pick uses the controller to drive the screen's lifecycle. feedback is the same activity,
     * read once after setup.
     */
    private ActivityController<FeedbackActivity> controller;
    private FeedbackActivity feedback;

    @Rule
    public final App.Servers servers = new App.Servers();

    /** Runs the main looper (and its clock) for a moment. */
    private static void idle() {
        // Moves the main looper's clock 100 ms so that posted work runs before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Signs in, opens My tab > settings and clicks the "意见反馈" row. */
    private void openFeedback() throws Exception {
        MainActivity main = App.startSignedIn("alice", "secret1");
        App.click(main, R.id.tab_my);
        App.click(main, R.id.my_top_setting);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.my_recycler);
        waitUntil(() -> rows.getChildCount() > 0);
        // Clicks every row labelled 意见反馈. Launcher then gives the screen that the click started.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i).findViewById(R.id.item_btn);
            if (row.getText().toString().equals("意见反馈")) {
                row.performClick();
            }
        }
        Intent next = Launcher.nextScreen(5000);
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        // A fresh controller is built from the started intent so that the test owns this screen's
        // lifecycle.
        controller = Robolectric.buildActivity(FeedbackActivity.class, next).setup();
        feedback = controller.get();
    }

    private RecyclerView gallery() {
        return (RecyclerView) feedback.findViewById(R.id.gallery_recyler);
    }

    private String count() throws InterruptedException {
        idle();
        return ((TextView) feedback.findViewById(R.id.count)).getText().toString();
    }

    /** Clicks the add cell (the last one) and, when the popup opens, its gallery button. */
    private Intent clickAdd() throws InterruptedException {
        idle();
        // Notes the latest popup before the tap. If the tap opens none, the latest popup is still
        // null or is the same earlier one, now dismissed, and null is returned.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        gallery().getChildAt(gallery().getChildCount() - 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || (popup == before && !popup.isShowing())) {
            return null;
        }
        popup.getContentView().findViewById(R.id.btn_photo_list).performClick();
        // The gallery button starts an activity, and its intent is returned for pick to answer.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The phone's gallery: the screen is stopped, and on return restarted and given the picked picture. */
    private File pick(String name) throws Exception {
        Intent gallery = clickAdd();
        assertNotNull("the gallery was not started", gallery);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 64 bitmap saved as a quality-90 JPEG gives the screen a real image file to
            // load.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Android delivers an activity result after onStart and before onResume, so the result is
        // passed in between start and resume.
        controller.pause().stop();
        controller.restart().start();
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        controller.resume();
        return file;
    }

    @Test
    public void sendFeedback() throws Exception {
        openFeedback();
        App.type(feedback, R.id.advisor_edit_text, "太好用了");
        App.type(feedback, R.id.phone_et, "13800000000");
        File first = pick("a.jpg");
        File second = pick("b.jpg");
        assertEquals("图片(2/4)", count());
        App.click(feedback, R.id.submit);
        waitUntil(() -> feedback.getSupportFragmentManager().findFragmentByTag("feedback") != null);
        assertEquals("", ((EditText) feedback.findViewById(R.id.advisor_edit_text)).getText().toString());
        assertEquals("", ((EditText) feedback.findViewById(R.id.phone_et)).getText().toString());
        assertEquals("图片(0/4)", count());
        // The server got both pictures; CompressTask's folder is there, its copies are gone.
        for (String stored : new String[]{"1_a.jpg", "2_b.jpg"}) {
            try (Response r = OKHttp.getGetCall("/upload/" + stored).execute()) {
                assertEquals(200, r.code());
            }
        }
        // The compress folder sits beside the picked files in the temporary root.
        assertTrue(new File(first.getParent(), OKHttp.COMPTESS_DIC).isDirectory());
        assertFalse(new File(first.getParent() + File.separator + OKHttp.COMPTESS_DIC, first.getName()).exists());
        assertFalse(new File(second.getParent() + File.separator + OKHttp.COMPTESS_DIC, second.getName()).exists());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        openFeedback();
        App.click(feedback, R.id.submit);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // ButterKnife re-enables clicks through a posted runnable; let it run before the next test.
        idle();
    }

    @Test
    public void atMostFourPicturesEachRemovable() throws Exception {
        openFeedback();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            pick(name);
        }
        assertEquals("图片(4/4)", count());
        // With four pictures, the add tap opens no popup, so clickAdd returns null and a limit
        // toast appears.
        assertNull(clickAdd());
        assertEquals("不能超过4张图片", ShadowToast.getTextOfLatestToast());

        gallery().getChildAt(0).findViewById(R.id.cancel_iv).performClick();
        assertEquals("图片(3/4)", count());
        // Four cells remain: the three pictures plus the add cell at the end.
        assertEquals(4, gallery().getChildCount());

        // A double tap, both taps before the grid is laid out again, removes one picture only.
        gallery().getChildAt(0).findViewById(R.id.cancel_iv).performClick();
        gallery().getChildAt(0).findViewById(R.id.cancel_iv).performClick();
        // Only one of the two taps takes effect, so the count goes from 3/4 to 2/4, not 1/4.
        assertEquals("图片(2/4)", count());
    }
}
