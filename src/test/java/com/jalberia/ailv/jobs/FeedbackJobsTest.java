/*
 * Drives the feedback flow against StandInServer for a signed-in user. It first opens each of the
 * four help-sheet entries from the home screen and checks each resulting form's layout. Then, on
 * the defect form, it dials the service line, triggers the form's two validation toasts, picks two
 * defect rows, writes a remark, attaches a camera photo and submits. The stored record is read
 * back from the server's test state, and the uploaded image file is checked by size. Each click is
 * followed by AppHost.settle before its effect is checked.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.FeedBackActivity;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.fragment.Fragment_Main;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Report a problem with a photo, and call the service. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

    @Before
    public void setUp() throws Exception {
        // Prepare, reset, then sign in: the feedback lookup at the end reads index 0 and relies on
        // the reset leaving no earlier records.
        AppHost.prepare();
        StandInServer.post("test/reset");
        Session.signIn("13900000016");
        // Roots external storage at the public directory, so the camera target file can be found
        // by listing the Pictures folder further down.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    }

    @Test
    public void reportADefectWithACameraPhotoAndCallTheService() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        Fragment_Main home = (Fragment_Main) main.getSupportFragmentManager().findFragmentByTag(Fragment_Main.class.getSimpleName());
        // the four types from the help sheet: only "unlock" asks about the lock, the others take a photo
        int[] entries = {R.id.tv_unlock_help_layout, R.id.tv_report_bike_defect_help_layout,
                R.id.tv_report_parking_violocation_help_layout, R.id.tv_others_help_layout};
        // Titles in the same order as the entries; type runs 1 to 4, so both arrays are read at
        // type - 1.
        String[] titles = {"开锁遇到问题", "发现车辆故障", "举报违章停车", "其他问题"};
        FeedBackActivity feedback = null;
        // The sheet is opened anew on each pass, and each started intent is built into its own
        // FeedBackActivity, so four screens exist side by side.
        for (int type = 1; type <= 4; type++) {
            main.findViewById(R.id.img_help_bottom).performClick();
            AppHost.settle(50);
            home.feedback_dialog.findViewById(entries[type - 1]).performClick();
            FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(titles[type - 1], text(screen, R.id.tv_title_feedbackactivity));
            // Type 1 shows the lock questions and hides the photo area; types 2 to 4 do the
            // reverse, as the next assertion checks.
            assertEquals(type == 1 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.layout_unlock_feedback).getVisibility());
            assertEquals(type == 1 ? View.GONE : View.VISIBLE, screen.findViewById(R.id.rl_takephoto_feedback).getVisibility());
            // Only the type 2 screen, the bike-defect entry, is kept for the rest of the test.
            feedback = type == 2 ? screen : feedback;
        }

        // the call-service button dials
        feedback.findViewById(R.id.top_phone).performClick();
        AppHost.settle(50);
        Intent dial = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // the form's own checks
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        AppHost.settle(50);
        // An empty form fails the car-number check first; only once a code is set does the
        // defect-type check fire, which pins the order of the checks.
        assertEquals("请输入车辆编号", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_code_feedback)).setText("SC1005");
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        AppHost.settle(50);
        assertEquals("请选择故障类型", ShadowToast.getTextOfLatestToast());

        RecyclerView defects = feedback.findViewById(R.id.rv_defect_feedback);
        // Two defect rows are picked out of order; the server later receives their labels joined,
        // each followed by the list separator.
        defects.getChildAt(2).performClick();
        defects.getChildAt(0).performClick();
        ((EditText) feedback.findViewById(R.id.et_remark_feedback)).setText("前轮没气");
        assertEquals("还可输入140字", text(feedback, R.id.tv_input_length_feedback));

        // a photo from the camera
        feedback.findViewById(R.id.rl_img_feedback).performClick();
        AppHost.settle(300);
        // The photo chooser is a popup window, fetched through the application's shadow rather
        // than the activity's.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        AppHost.settle(100);
        Intent capture = shadowOf(feedback).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Exactly one target file exists once the capture intent is sent; the test then acts as
        // the camera by writing a 1600x1200 JPEG into that file.
        File[] taken = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, taken.length);
        try (FileOutputStream out = new FileOutputStream(taken[0])) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent leaves the activity to use the file it named; the long
        // settle lets the photo handling finish before submitting.
        shadowOf(feedback).receiveResult(capture, Activity.RESULT_OK, null);
        AppHost.settle(1500);

        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        AppHost.settle(800);
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The feedback list is read from the server's test state; element 0 is the only entry
        // because setUp reset the server.
        JsonObject stored = new Gson().fromJson(StandInServer.post("test/state"), JsonObject.class)
                .getAsJsonObject("data").getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("车辆故障", stored.get("title").getAsString());
        assertEquals("SC1005", stored.get("carno").getAsString());
        assertEquals("车胎漏气、把手坏了、", stored.get("allot").getAsString());
        assertEquals("前轮没气", stored.get("remark").getAsString());
        // The image key the server stored is resolved against the upload directory property, or a
        // qiniu-upload folder under java.io.tmpdir when the property is unset.
        File uploaded = new File(System.getProperty("qiniu.upload.dir", new File(System.getProperty("java.io.tmpdir"), "qiniu-upload").getPath()),
                stored.get("image").getAsString());
        // The upload must be non-empty and at most 500 * 1024 = 512000 bytes, so the 1600x1200
        // photo has to reach the server within that size.
        assertTrue(uploaded.length() > 0 && uploaded.length() <= 500 * 1024);
    }

    /**
     * The id must resolve to a TextView on that screen, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
