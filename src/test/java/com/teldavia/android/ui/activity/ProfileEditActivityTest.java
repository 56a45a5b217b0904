/*
 * Runs one full edit of the logged-in user's profile. The editor is opened from the profile's menu
 * and the prefilled name is checked. A photo is then picked through the gallery chooser and the
 * crop result is fed back, and finally the name is changed and saved. Results pass between
 * activities by hand through Robolectric shadows: the pick and crop intents are read off the edit
 * activity and answered with receiveResult, and the editor's result goes back to the profile
 * through returnResult. The test then checks the profile's presenter, its header row and the
 * stored username.
 */
package com.teldavia.android.ui.activity;

import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.home;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.logIn;
import static com.teldavia.android.ui.activity.PlayerlineLoginActivityTest.returnResult;
import static com.teldavia.android.ui.activity.ProfileActivityTest.loaded;
import static com.teldavia.android.ui.activity.ProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.teldavia.android.AppRunner;
import com.teldavia.android.R;
import com.teldavia.android.utils.SharedPreference;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Editing one's own profile: the name, and a photo from the gallery cropped through uCrop. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() {
        runner.stop();
    }

    @Test
    public void aNewNameAndPhotoAreSavedAndTheProfileShowsThem() throws Exception {
        HomeActivity home = home(runner);
        logIn(runner, home, "statnerd@example.com", "nerd1234");
        home.findViewById(R.id.nav_profile).performClick();
        ProfileActivity profile = runner.follow(home, ProfileActivity.class);
        loaded(runner, profile);
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        // Peeked before follow so the original request intent is still at hand for returnResult at
        // the end; peeking does not remove it from the queue.
        Intent editRequest = shadowOf(profile).peekNextStartedActivity();
        ProfileEditActivity edit = runner.follow(profile, ProfileEditActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.et_username);
        assertEquals("statnerd", name.getText().toString());

        // Photo: gallery → the picked image → uCrop → its cropped output.
        shadowOf(runner.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The photo button shows its chooser as an AlertDialog, and settle gives it time to appear
        // before the latest dialog is read.
        edit.findViewById(R.id.btn_take_or_select_photo).performClick();
        runner.settle(50);
        // Item 1 of the chooser is taken as the gallery choice, which the ACTION_PICK check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = png("picked.png");
        // The picked image comes back as a file Uri in the result data, pointing at the PNG
        // written into the cache.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The editor answers the pick by launching uCrop instead of using the image as it is.
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // uCrop never runs here, so the test copies the picked PNG to the output path the editor
        // chose. This gives the crop result a real file to read.
        copy(picked, new File(output.getPath()));
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        // a name typed back to what it was leaves the new photo to save
        name.setText("statnerd");
        // The check is that Save stays visible: with the new photo pending, a name equal to the
        // stored one must not hide it.
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.tv_save).getVisibility());
        name.setText("statqueen");

        edit.findViewById(R.id.tv_save).performClick();
        // waitFor polls until the editor finishes after Save and fails the test if it never does.
        assertTrue("saved", runner.waitFor(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Hands the editor's result code and data to the profile under the request it was started
        // with. The presenter is then polled until its user carries the new name.
        returnResult(profile, editRequest, edit);
        assertTrue(runner.waitFor(() -> profile.mProfilePresenter.getUser() != null
                && "statqueen".equals(profile.mProfilePresenter.getUser().name)));
        android.view.View header = loaded(runner, profile).getView(0, null, null);
        assertEquals("@statqueen", text(header, R.id.user_name));
        assertEquals("a location not set on this screen stays", "Austin, TX", text(header, R.id.location));
        assertTrue("the uploaded avatar is the user's", profile.mProfilePresenter.getUser().imageUrl.contains("/avatar/3"));
        // The new name must also reach shared preferences, not only the presenter's user.
        assertEquals("statqueen", SharedPreference.getData(runner.app, SharedPreference.USERNAME));
    }

    /**
     * Writes an 8x8 ARGB PNG into the app cache dir, so the pick result points at a real,
     * decodable image. PNG is lossless, so the quality argument has no effect.
     */
    private File png(String name) throws Exception {
        File f = new File(runner.app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * REPLACE_EXISTING lets the copy overwrite a file that may already exist at the crop output
     * path.
     */
    private static void copy(File from, File to) throws Exception {
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }
}
