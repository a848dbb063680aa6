/*
 * Sets the site address and a signed-in user, opens the team info page with editing off, and reads
 * the QR bitmap from its image view. ZXing decodes the pixels back into text. That text must be
 * the site address followed directly by ?usercode= and the team's group code.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A team's info page that its member may not edit shows the team's QR card: a code that reads
 * back as the share site's address with the team's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class EditTeamNameActivityTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setSysInitInfo(new SysInitInfo(new JSONObject("{\"sys_website_url\":\"https://www.home.example/\"}")));
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\",\"token\":\"t1001\"}")));
    }

    @Test
    public void readOnlyTeamShowsAQrCodeOfItsCode() throws Exception {
        Group team = new Group(new JSONObject("{\"group_name\":\"周末羽毛球\",\"id\":\"3001\",\"group_code\":\"88001\"}"));
        Intent intent = new Intent(app, EditTeamNameActivity.class)
                .putExtra("groupinfo", team).putExtra("iseditenable", false);
        EditTeamNameActivity page = Robolectric.buildActivity(EditTeamNameActivity.class, intent).setup().get();

        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.my_qr_image)).getDrawable()).getBitmap();
        assertEquals(165, qr.getWidth());
        assertEquals(165, qr.getHeight());
        // getPixels fills the array row by row with a stride of 165, the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[165 * 165];
        qr.getPixels(pixels, 0, 165, 0, 0, 165, 165);
        // HybridBinarizer turns luminance into black and white; decode throws when no code is
        // found, which fails the test.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(165, 165, pixels)))).getText();
        assertEquals("https://www.home.example/?usercode=88001", text);
    }
}
