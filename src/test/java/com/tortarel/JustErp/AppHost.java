package com.tortarel.JustErp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.tortarel.Jht.R;
import com.tortarel.JustErp.lib.logic.activity.CaptureActivity;
import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.JustRequestUtil;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import erpserver.ErpServer;
import net.wequick.small.Small;

/**
 * Does the host's part for the tests and the start: the stand-in ERP server on a free loopback port, the app pointed
 * at it by its own test-server setting, each screen created the way the app starts it, the main looper run while
 * the server's replies come in, and a back camera (Robolectric's shadow camera) whose preview frames the tests give.
 */
public final class AppHost {
    public final ErpServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    public final JustSP sp = new JustSP(app);

    public AppHost() throws IOException {
        server = new ErpServer().start(0);
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)"); // set by Android's runtime
        Small.preSetUp(app); // a new process: Robolectric keeps static fields from the test before
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        sp.updateIsTest(true);
        sp.addJustSetting("test_ip", server.hostPort());
        MapiConfig.URL_ROOT_PUBLIC = "http://" + server.hostPort();
        calls().clear(); // a new process: no call of the test before is in flight
        Camera.CameraInfo back = new Camera.CameraInfo(); // the device's camera, facing back
        back.orientation = 90; // its sensor's long side across the upright phone, as phones mount it
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The app's calls in flight: JustRequestUtil keeps each sent call there until its reply is handled. */
    static Map<?, ?> calls() {
        try {
            Field f = JustRequestUtil.class.getDeclaredField("REQUESTS");
            f.setAccessible(true);
            return (Map<?, ?>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until every call the app has sent (those its due tasks send too) is answered and handled. */
    public static void waitForReplies() {
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return calls().isEmpty();
        });
    }

    /** Runs the main looper, its clock going on, until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen the app starts, created and shown by the host. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next() {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        try {
            Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app started from its launcher. */
    public LaunchActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** Past the first-run guide, the login screen with this account and password, then the screen it opens. */
    public <T extends Activity> T login(String account, String password) {
        sp.addJustSetting("isLoadedStartAnimation", "true");
        launch();
        AppLoginActivity login = next();
        ((EditText) login.findViewById(R.id.login_activity_edit_username)).setText(account);
        ((EditText) login.findViewById(R.id.login_activity_edit_password)).setText(password);
        click(login, R.id.login_btn);
        return next();
    }

    /** The scanner screen (CaptureActivity) the caller opened for a result, created by the host, the user allowing the camera if asked: its camera is open. */
    public static CaptureActivity scanner(Activity caller) {
        return scanner(caller, true);
    }

    /** The scanner screen the caller opened, created by the host; when it asks for the camera, the user allows or refuses it as in the system's dialog. */
    public static CaptureActivity scanner(Activity caller, boolean allow) {
        waitFor(() -> Shadows.shadowOf(caller).peekNextStartedActivityForResult() != null && CaptureActivity.class.getName()
                .equals(Shadows.shadowOf(caller).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent started = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(scanner).getLastRequestedPermission();
        if (asked != null) {
            Shadows.shadowOf(scanner).getNextStartedActivityForResult(); // the system's permission dialog
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start
            if (allow) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        return scanner;
    }

    /**
     * The scanner's camera gives one NV21 preview frame: the code in the format (a QR code, or a 1D label held level
     * with the upright phone), black on white (just white for null), as the back camera's sensor sees it.
     */
    public static void frame(CaptureActivity scanner, String code, BarcodeFormat format) {
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128); // the colour plane: grey
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 255); // the luminance plane: white
        BitMatrix bits;
        try {
            bits = code == null ? new BitMatrix(1) : new MultiFormatWriter().encode(code, format, size.height,
                    size.height, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                if (bits.get(x, y)) {
                    nv21[(size.height - 1 - x) * size.width + y] = 0; // the upright screen's (x, y) on the sensor turned 90°
                }
            }
        }
        Shadows.shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** Scans the code, a QR code, with the scanner screen the caller opened, and hands the scanner's answer back to the caller. */
    public static void scan(Activity caller, String code) {
        scan(caller, code, BarcodeFormat.QR_CODE);
    }

    public static void scan(Activity caller, String code, BarcodeFormat format) {
        CaptureActivity scanner = scanner(caller);
        frame(scanner, code, format);
        if (!scanner.isFinishing()) {
            throw new AssertionError("the scanner read no code in " + code);
        }
        Shadows.shadowOf(caller).receiveResult(scanner.getIntent(), Shadows.shadowOf(scanner).getResultCode(),
                Shadows.shadowOf(scanner).getResultIntent());
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    /** Stops the server once the app's calls are answered: a reply lost with the test would leave the app's static state half set. */
    public void stop() {
        waitForReplies();
        server.stop();
    }
}
