/*
 * Renders text into a QR code image with ZXing and saves it as a PNG in the cache directory. The
 * test returns the file to CaptureActivity as the result of its picture picker, then checks which
 * screen the scanner opens. Native graphics mode lets the real pixels be decoded. Each test first
 * signs in on the login screen as 13800000002. scan keeps the scanner in a field so the login-code
 * test can keep using it.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.brirobex.photopicker.activity.PictureSelActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The QR scanner: a code read from a picked picture opens the screen its text names (a personal
 * card opens that user's home page through the result screen; other text is shown as it is).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000002");
    }

    /**
     * This is set by each scan, so a test can check the scanner's dialog and later launches.
     */
    private CaptureActivity capture;

    /** Scans a picture of a QR code holding the text; returns what the scanner opened. */
    private Intent scan(String text) throws Exception {
        // The matrix is 300 by 300 with a UTF-8 hint, so Chinese text encodes intact.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Each dark module becomes a black pixel and every other pixel is white.
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
        File png = new File(app.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", png);

        capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.button_title_right).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(PictureSelActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Clearing the picker launch means the launch read at the end is what the scanner opened
        // after decoding.
        shadowOf(capture).clearNextStartedActivities();
        ArrayList<Uri> picked = new ArrayList<Uri>();
        picked.add(Uri.fromFile(png));
        // The picked picture goes back under "android.intent.extra.RETURN_RESULT" as a one-item
        // URI list.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("android.intent.extra.RETURN_RESULT", picked));
        // This advances the main looper clock by 1500 ms, running whatever the scanner has posted
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(capture).getNextStartedActivity();
    }

    @Test
    public void aPersonalCardOpensThatUsersHomePage() throws Exception {
        // The usercode 100001 in a link on the site's address marks a personal card.
        Intent opened = scan(backend.setting("init").getString("sys_website_url") + "?usercode=100001");
        assertEquals(QrCodeResultActivity.class.getName(), opened.getComponent().getClassName());

        QrCodeResultActivity result = Robolectric.buildActivity(QrCodeResultActivity.class, opened).setup().get();
        // The result screen searches users by that code, then opens the home page of the match,
        // uid 1001.
        backend.await("the user found", () -> shadowOf(result).peekNextStartedActivity() != null);
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1001", home.getStringExtra("useridstr"));
        assertEquals("100001", backend.requests("system_service.php?action=get_user_list").get(0).params.get("keyword"));
    }

    @Test
    public void otherTextIsShownAsItIs() throws Exception {
        // Text that is not a known link arrives unchanged on the result screen.
        Intent opened = scan("会议室 3 楼");
        QrCodeResultActivity result = Robolectric.buildActivity(QrCodeResultActivity.class, opened).setup().get();
        assertEquals("会议室 3 楼", ((TextView) result.findViewById(R.id.qrcode_result_text)).getText().toString());
    }

    @Test
    public void aLoginCodeLinkIsOpenedOnceTheUserSaysSo() throws Exception {
        String link = backend.setting("init").getString("sys_website_url") + "?code=ab12";
        // A code link opens nothing at first. It asks in a dialog and leaves the scanner open.
        assertNull(scan(link));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertFalse(capture.isFinishing());

        asked.getWindow().findViewById(R.id.ok).performClick();
        Intent opened = shadowOf(capture).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // After OK the link is opened exactly as scanned.
        assertEquals(link, opened.getDataString());
    }
}
