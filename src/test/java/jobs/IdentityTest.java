/*
 * Runs pilot identity verification end to end for a signed-in account. The form is filled and the
 * certifying body is picked from a wheel dialog. The face check is then tried three ways: with the
 * camera denied, with the liveness screen closing with no result, and with a passed result
 * injected by hand. Submit is refused until a face image is held. Once submitted, the screen
 * finishes, opens the result screen, marks the stored user as a verified pilot, and leaves a pilot
 * record with approve status new on the server.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.meltelix.platform.flyControl.R;
import com.meltelix.platform.flyControl.net.bean.UavPilot;
import com.meltelix.platform.flyControl.ui.face.FaceLivenessExpActivity;
import com.meltelix.platform.flyControl.ui.identity.IdentityResultActivity;
import com.meltelix.platform.flyControl.ui.identity.UserIdentityActivity;

import app.net.Api;
import app.util.SpStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.ServerTest;

public class IdentityTest extends ServerTest {

    @Test
    public void livenessFailsHerePassedCheckIsSubmittedForReview() throws Exception {
        signIn("13900000015");
        SpStore.instance.setDictData(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UserIdentityActivity activity = Robolectric.buildActivity(UserIdentityActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.et_company)).setText("测试航拍社");
        ((TextView) activity.findViewById(R.id.et_name)).setText("李测试");
        ((TextView) activity.findViewById(R.id.et_id_num)).setText("330106199505050012");
        ((TextView) activity.findViewById(R.id.et_certificate_num)).setText("UAV-2024-0015");
        activity.findViewById(R.id.rl_certificate_unit).performClick();
        // The option wheel is the latest dialog. Its views are found by tag, and choosing index 1
        // and submitting writes that entry into the unit field.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.getWindow().getDecorView().findViewWithTag("options1")).setValue(1);
        picker.getWindow().getDecorView().findViewWithTag("btnSubmit").performClick();
        assertEquals("行业协会", ((TextView) activity.findViewById(R.id.tv_certificate_unit)).getText().toString());

        // Camera denied: the liveness screen does not open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.rl_face_recognition).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        // Denying the camera in the permission callback must not start the liveness screen.
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent()); // the request itself
        // Nothing follows the permission request, so the liveness screen was never started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The licensed liveness SDK refuses without a licence: its screen closes with no result.
        activity.findViewById(R.id.rl_face_recognition).performClick();
        // With the camera granted, the same tap starts the liveness screen for a result.
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FaceLivenessExpActivity.class.getName(), face.intent.getComponent().getClassName());
        FaceLivenessExpActivity liveness = Robolectric.buildActivity(FaceLivenessExpActivity.class, face.intent).setup().get();
        assertTrue(liveness.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(liveness).getResultCode());
        // Its cancel is delivered back, so the form holds no face image and submit only shows a
        // toast.
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请先进行人脸识别", ShadowToast.getTextOfLatestToast());

        // What a passed check returns: its best image.
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("best_image", faceImage()));
        assertEquals("已识别", ((TextView) activity.findViewById(R.id.tv_face_state)).getText().toString());
        activity.findViewById(R.id.tv_submit).performClick();
        // Submitting is asynchronous; the form finishing marks the server's acceptance.
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdentityResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SpStore.instance.getUserInfo().pilotIsVerified);
        // Reads the pilot record back from the server: the first record of page 1 must carry the
        // name typed into the form.
        UavPilot pilot = Api.INSTANCE.getService().uavPilotInfo(Map.<String, Object>of("pageNo", 1, "pageSize", 10))
                .blockingFirst().getData().getRecords().get(0);
        assertEquals("李测试", pilot.realName);
        assertEquals("new", pilot.approveStatus);

        IdentityResultActivity result = Robolectric.buildActivity(IdentityResultActivity.class, next).setup().get();
        result.findViewById(R.id.tv_back).performClick();
        assertTrue(result.isFinishing());
    }

    /**
     * A 40×40 all-black JPEG, Base64-encoded, in the form the best_image extra carries here.
     */
    static String faceImage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
