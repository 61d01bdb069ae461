/*
 * Drives a signed-in user's profile flows against the ServerTest server: editing and saving in
 * UserInfoActivity, ProfileViewModel.updateProfile, DictLoader's choice of dictionary source, and
 * the RoundedTransformation cache key. Saves, nickname checks and uploads finish asynchronously,
 * so each action is followed by a waitUntil poll, and results are read back from SpStore. pick
 * turns picker wheels and confirms; get reads the reflected avatar field.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.base.BaseResponse;
import com.meltelix.platform.flyControl.net.bean.DictBean;
import com.meltelix.platform.flyControl.net.bean.UserInfo;
import com.meltelix.platform.flyControl.ui.braterix.ImageListActivity;
import com.meltelix.platform.flyControl.ui.mine.UserInfoActivity;

import app.dict.DictLoader;
import app.uav.ProfileViewModel;
import app.ui.rounded.RoundedTransformation;
import app.util.ClickFilter;
import app.util.SpStore;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class ProfileTest extends ServerTest {

    @Test
    public void profileSavedWithCheckedNicknameGenderBirthdayAndUploadedAvatar() throws Exception {
        signIn("13900000017");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TextView nickname = activity.findViewById(R.id.tv_nickname);
        // A fresh user's default nickname ends in the last four digits of the phone number.
        assertEquals("用户0017", nickname.getText().toString());
        View save = activity.findViewById(R.id.tv_right_action);

        // An unavailable nickname must be refused with a toast while the activity stays open.
        nickname.setText("演示飞手");
        save.performClick();
        waitUntil(() -> "该昵称不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        nickname.setText("新飞手17");
        activity.findViewById(R.id.tv_gender).performClick();
        // Gender option index 1 is shown as 女 and saved as sex "2".
        pick("options1", 1);
        activity.findViewById(R.id.tv_birthday).performClick();
        pick("year", 1995, "month", 6, "day", 15);
        assertEquals("女", ((TextView) activity.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("1995-06-15", ((TextView) activity.findViewById(R.id.tv_birthday)).getText().toString());

        activity.findViewById(R.id.tv_avatar).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageListActivity.class.getName(), picker.intent.getComponent().getClassName());
        // RxJava errors are collected so that an error swallowed during the uploads fails the test
        // at the end.
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        // The first result points at a file that does not exist and must neither crash nor set the
        // avatar. The second is a real 64 by 64 PNG.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", activity.getCacheDir() + "/gone.png"));
        File picked = new File(activity.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("image_path", picked.getPath()));
        // The private avatar field is read through reflection and polled until the upload fills
        // it.
        Field avatar = UserInfoActivity.class.getDeclaredField("avatar");
        avatar.setAccessible(true);
        waitUntil(() -> get(avatar, activity) != null);

        ClickFilter.lastClickId = -1; // the title bar drops a second tap within 400 ms
        save.performClick();
        waitUntil(activity::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved UserInfo must carry every edited field, with the avatar equal to the
        // activity's uploaded value.
        UserInfo stored = SpStore.instance.getUserInfo();
        assertEquals("新飞手17", stored.nickName);
        assertEquals("2", stored.sex);
        assertEquals("1995-06-15", stored.birthday);
        assertEquals(get(avatar, activity), stored.avatar);
        // The handler is reset before the final assertion, so a failure there still leaves
        // RxJava's default handler for later tests.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void updateProfileDropsFailuresAndStoresTheRefetchedProfile() {
        signIn("13900000027");
        UserInfo local = SpStore.instance.getUserInfo();
        // The local verified flag set here must still be true after a successful save replaces the
        // stored profile.
        local.pilotIsVerified = true;
        SpStore.instance.setUserInfo(local);
        ProfileViewModel viewModel = new ProfileViewModel();

        JsonObject bad = new JsonObject();
        bad.addProperty("sex", "9");
        // An invalid sex makes the stream complete with no values, shows the server's message as a
        // toast, and stores nothing.
        TestObserver<BaseResponse<UserInfo>> failed = viewModel.updateProfile(bad).test();
        waitUntil(failed::isTerminated);
        failed.assertComplete().assertNoValues();
        assertEquals("性别无效", ShadowToast.getTextOfLatestToast());
        assertNull(SpStore.instance.getUserInfo().sex);

        JsonObject good = new JsonObject();
        good.addProperty("signature", "天天向上");
        // A valid update emits one response, and its signature is also written into SpStore.
        TestObserver<BaseResponse<UserInfo>> saved = viewModel.updateProfile(good).test();
        waitUntil(saved::isTerminated);
        saved.assertValueCount(1);
        assertEquals("天天向上", saved.values().get(0).getData().signature);
        assertEquals("天天向上", SpStore.instance.getUserInfo().signature);
        assertTrue(SpStore.instance.getUserInfo().pilotIsVerified);
    }

    @Test
    public void dictItemsComeFromTheStoredDictElseTheAsset() {
        try {
            SpStore.instance.setDictData(null);
            // With no stored dictionary, groups come from the bundled asset, and an unknown group
            // gives null.
            assertEquals(List.of("1:男", "2:女"), items("sex"));
            assertNull(DictLoader.loadDictItems("no_such_group"));
            // Stored JSON replaces the asset. An empty group array, or a group absent from the
            // stored JSON, gives null with no fallback to the asset.
            SpStore.instance.setDictData("{\"sex\":[{\"value\":\"9\",\"text\":\"保密\"}],\"purpose_of_fly_plan\":[]}");
            assertEquals(List.of("9:保密"), items("sex"));
            assertNull(DictLoader.loadDictItems("purpose_of_fly_plan"));
            assertNull(DictLoader.loadDictItems("approve_status"));
            // An empty stored string falls back to the asset just as null does.
            SpStore.instance.setDictData("");
            assertEquals(List.of("1:男", "2:女"), items("sex"));
        } finally {
            // The stored dictionary is cleared even on failure, so other tests read the asset.
            SpStore.instance.setDictData(null);
        }
    }

    static List<String> items(String key) {
        // The result is "value:text" per item. A group that loads as null makes this throw a
        // NullPointerException.
        return DictLoader.loadDictItems(key).stream().map((DictBean d) -> d.value + ":" + d.text).collect(Collectors.toList());
    }

    // Turns the latest picker dialog's wheels (tag, value, ...) and confirms.
    static void pick(Object... wheels) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Arguments come in tag-value pairs; each value must be an Integer, and an odd count
        // overruns the array.
        for (int i = 0; i < wheels.length; i += 2) ((NumberPicker) root.findViewWithTag(wheels[i])).setValue((Integer) wheels[i + 1]);
        root.findViewWithTag("btnSubmit").performClick();
    }

    static Object get(Field field, Object owner) {
        try {
            // The checked exception is wrapped so this read can be used inside waitUntil lambdas.
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rounded avatar's cache key names its radius, so images rounded otherwise are not taken for it. */
    @Test
    public void roundedImageCacheKeyNamesItsRadius() throws Exception {
        // Two fresh SHA-256 digests are fed by the default transformation and by one with radius
        // 8; the resulting keys must differ.
        MessageDigest oval = MessageDigest.getInstance("SHA-256"), corners = MessageDigest.getInstance("SHA-256");
        new RoundedTransformation().updateDiskCacheKey(oval);
        new RoundedTransformation(8).updateDiskCacheKey(corners);
        assertFalse(Arrays.equals(oval.digest(), corners.digest()));
    }
}
