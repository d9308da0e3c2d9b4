package util.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioHeaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String name, int... bytes) throws Exception {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            data[i] = (byte) bytes[i];
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    @Test
    public void formatIsToldByTheFirstBytesNotTheName() throws Exception {
        String id3 = file("a.m4a", 'I', 'D', '3', 4, 0, 0, 0, 0);
        String frame = file("b", 0xFF, 0xFB, 0x90, 0x64, 0, 0, 0, 0);   // MPEG-1 Layer III
        String adts = file("c.mp3", 0xFF, 0xF1, 0x50, 0x80, 0, 0, 0, 0); // AAC: layer bits 00
        String mp4 = file("d.mp3", 0, 0, 0, 0x20, 'f', 't', 'y', 'p');
        String shortFile = file("e", 'I', 'D');

        assertTrue(Mp3Helper.isMp3File(id3));
        assertTrue(Mp3Helper.isMp3File(frame));
        assertFalse(Mp3Helper.isMp3File(adts));
        assertFalse(Mp3Helper.isMp3File(mp4));
        assertFalse(Mp3Helper.isMp3File(shortFile));
        assertFalse(Mp3Helper.isMp3File(new File(tmp.getRoot(), "missing").getPath()));

        assertTrue(M4aHelper.isM4aFile(mp4));
        assertFalse(M4aHelper.isM4aFile(id3));
        assertFalse(M4aHelper.isM4aFile(shortFile));
    }
}
