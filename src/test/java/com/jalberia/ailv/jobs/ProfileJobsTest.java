/*
 * Drives the profile screen under Robolectric against the server started by AppHost. A signed-in
 * member opens the profile from the main screen, renames themselves through an input dialog, picks
 * an avatar from the Gallery provider and binds WeChat and QQ. The test then checks the on-screen
 * labels and the member record the server holds, and finally opens About. Set-up resets the
 * server, signs in and writes a real JPEG for Gallery to serve, so the avatar flow has an actual
 * file to compress and upload.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.fragment.Fragment_UserInfo;
import com.jalberia.ailv.wxapi.WXEntryActivity;

import host.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** The profile (nickname, avatar, WeChat and QQ binding) and About. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** The device's gallery: one picture, whose file the media store names in its DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by setUp before the provider is registered; query dereferences it, so a query made
         * before that throws a NullPointerException.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the URI or projection, every query answers one row with a single DATA
            // column holding the picture's path, so a lookup of the picked URI finds the file
            // written in setUp.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports JPEG, the format setUp compresses the picture to.
            return "image/jpeg";
        }

        /**
         * Writes are not exercised here; insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Order matters: prepare starts the server before the reset and the sign-in post to it.
        AppHost.prepare();
        StandInServer.post("test/reset");
        Session.signIn("13900000018");
        // A real 1200 by 1200 JPEG in the app's files dir, so the avatar flow reads actual image
        // bytes; the uploaded result is later required to be between 1 byte and 500 KB.
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.picture)) {
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
    }

    @Test
    public void profileChangesNicknameAvatarBindsWeChatAndQQAndShowsAbout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each settle runs the main looper for the given milliseconds, so server answers arriving
        // on other threads land before the next assertion.
        AppHost.settle(300);
        main.findViewById(R.id.img_avater).performClick();
        AppHost.settle(500);
        // The fragment is found by its simple class name used as tag, so the app must add it under
        // that tag.
        Fragment profile = main.getSupportFragmentManager().findFragmentByTag(Fragment_UserInfo.class.getSimpleName());
        // Before any change the profile shows the nickname the server gave this member and 未绑定 for
        // WeChat.
        assertEquals("用户0018", text(profile, R.id.tv_nickname_userinfo));
        assertEquals("未绑定", text(profile, R.id.tv_wechat_userinfo));

        profile.getView().findViewById(R.id.ll_nickname_userinfo).performClick();
        // The nickname row opens a MaterialDialog with an input field; the latest dialog is the
        // one just shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("骑行达人");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(500);
        assertEquals("骑行达人", text(profile, R.id.tv_nickname_userinfo));

        // a new avatar from the gallery: compressed, uploaded, then the member updated with its key
        profile.getView().findViewById(R.id.rl_image_userinfo).performClick();
        AppHost.settle(300);
        // The avatar row opens a popup window; its btn_local choice starts the ACTION_PICK intent
        // asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_local).performClick();
        AppHost.settle(100);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric does not run a picker, so the result is handed back with a content URI under
        // the media authority that Gallery answers.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The longer wait covers compressing, uploading and updating the member.
        AppHost.settle(1000);

        profile.getView().findViewById(R.id.rl_wechat_userinfo).performClick();
        AppHost.settle(100);
        // Building WXEntryActivity from the intent the WeChat row started is what completes the
        // WeChat binding here.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppHost.settle(500);
        assertEquals("已绑定", text(profile, R.id.tv_wechat_userinfo));
        // QQ binding needs no extra activity: a click and a wait are enough.
        profile.getView().findViewById(R.id.rl_qq_userinfo).performClick();
        AppHost.settle(500);
        assertEquals("已绑定", text(profile, R.id.tv_qq_userinfo));

        // test/state returns the server's records; the first member in its users array is checked.
        JsonObject member = new Gson().fromJson(StandInServer.post("test/state"), JsonObject.class)
                .getAsJsonObject("data").getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("骑行达人", member.get("nickname").getAsString());
        String image = member.get("image").getAsString();
        assertTrue(image.startsWith(StandInServer.baseUrl() + "upload/"));
        // The stored upload is the part of the image URL after the upload/ prefix, found under
        // qiniu.upload.dir or else a qiniu-upload folder in the temp dir; its size must be 1 to
        // 512000 bytes.
        File uploaded = new File(System.getProperty("qiniu.upload.dir", new File(System.getProperty("java.io.tmpdir"), "qiniu-upload").getPath()),
                image.substring((StandInServer.baseUrl() + "upload/").length()));
        assertTrue(uploaded.length() > 0 && uploaded.length() <= 500 * 1024);
        // The app's cached user model must carry the same URL, so the local session was updated as
        // well as the server.
        assertEquals(image, MyApplication.getInstance().getUserModel().getImage());
        // The server records the bindings as non-empty union_id and qq_open_id fields.
        assertTrue(!member.get("union_id").getAsString().isEmpty() && !member.get("qq_open_id").getAsString().isEmpty());

        // Back leaves the profile for the main screen, where the drawer's About entry is
        // reachable.
        main.onBackPressed();
        main.findViewById(R.id.ll_about_drawer).performClick();
        AppHost.settle(300);
        assertEquals("1.0.2", ((TextView) main.findViewById(R.id.tv_version_about)).getText().toString());
        // The phone row starts a dial intent, not a call, whose tel: URI uses the phone string
        // resource.
        main.findViewById(R.id.rl_phone_about).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.phone), dial.getDataString());
    }

    /**
     * Reads a TextView in the fragment's view; the fragment's view must already exist.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
