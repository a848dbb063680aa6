/*
 * Tests FileUtils.copyFile in a temporary folder, the file-type icon lookup by name and
 * MimeTypes.getMimeType by path. The copy test writes a patterned file and copies it into folders
 * that do not exist yet. It then checks the overwrite flag and a missing source. The icon and MIME
 * tests use names with mixed case, several dots, no extension and null.
 */
package org.lanvavo.dingoa.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirobex.photopicker.util.MimeTypes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** File copies for the avatar crop, file-type icons in notes and MIME types for opening media. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {
    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards, so files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyKeepsEveryByteAndOverwritesOnlyWhenAsked() throws Exception {
        // 20000 bytes filled with i*31 cut to a byte. The repeating pattern means a copy that
        // drops or reorders bytes would not match.
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        File from = tmp.newFile("crop.jpg");
        Files.write(from.toPath(), data);
        File to = new File(tmp.getRoot(), "sub/dir/copy.jpg");

        assertTrue("missing folders are made", FileUtils.copyFile(from, to, false));
        assertArrayEquals(data, Files.readAllBytes(to.toPath()));

        // The source now has 3 bytes, so the target's length shows which content it holds: 20000
        // means kept, 3 means overwritten.
        Files.write(from.toPath(), new byte[]{1, 2, 3});
        assertFalse("an existing file is kept", FileUtils.copyFile(from, to, false));
        assertEquals(data.length, to.length());
        assertTrue(FileUtils.copyFile(from, to, true));
        assertEquals(3, to.length());

        // A missing source gives false even with overwrite on.
        assertFalse("no source, no copy", FileUtils.copyFile(new File(tmp.getRoot(), "none"), to, true));
    }

    @Test
    public void fileIconsFollowTheExtensionInAnyCase() {
        // Case is ignored (JPG), and only the final extension counts (plan.v2.docx gets the Word
        // icon).
        assertEquals(R.drawable.rc_file_icon_picture, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("a.JPG"));
        assertEquals(R.drawable.file_word, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("plan.v2.docx"));
        assertEquals(R.drawable.file_excel, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("t.xls"));
        assertEquals(R.drawable.file_ppt, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("t.pptx"));
        assertEquals(R.drawable.file_pdf, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("t.pdf"));
        // m4a files get the audio icon.
        assertEquals(R.drawable.file_mp3, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("t.m4a"));
        assertEquals(R.drawable.file_video, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("t.mp4"));
        assertEquals(R.drawable.file_txt, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("t.txt"));
        // A name without an extension, a name that is only an extension, and null all get the
        // generic icon.
        assertEquals(R.drawable.file_other, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round("README"));
        assertEquals(R.drawable.file_other, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round(".jpg"));
        assertEquals(R.drawable.file_other, org.lanvavo.dingoa.rongIM.utils.FileUtils.fileTypeImageId_round(null));

        assertEquals("video/mp4", MimeTypes.getMimeType("/sdcard/DCIM/a.MP4"));
        assertEquals("image/jpeg", MimeTypes.getMimeType("http://h.example/p.jpg?x=1"));
        assertEquals("*/*", MimeTypes.getMimeType("/sdcard/dir.v1/noext"));
    }
}
