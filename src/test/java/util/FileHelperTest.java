package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void musicNameRules() {
        assertTrue(FileHelper.isMp3FileName("/sdcard/Music/a.MP3"));
        assertFalse(FileHelper.isMp3FileName("/sdcard/Music/a.m4a"));
        // The scan cache adds ".mp3" back to a stored name, so other spellings are renamed.
        assertTrue(FileHelper.isUnlegalFileName("/sdcard/Music/a.Mp3"));
        assertFalse(FileHelper.isUnlegalFileName("/sdcard/Music/a.mp3"));
        assertEquals("/sdcard/Music/a.mp3", FileHelper.updateUnlegalFileNameTolegal("/sdcard/Music/a.Mp3"));
        assertTrue(FileHelper.NeedNotScan(".clound"));
        assertFalse(FileHelper.NeedNotScan("Music"));
    }

    @Test
    public void encodedCopyComesBackUnchanged() throws Exception {
        File src = tmp.newFile("hash");
        byte[] data = "ID3 some music bytes".getBytes("UTF-8");
        Files.write(src.toPath(), data);
        String enc = new File(tmp.getRoot(), "enc").getPath();
        String back = new File(tmp.getRoot(), "back").getPath();

        FileHelper.copyFileToEncodeDir(src.getPath(), enc, "5d41402abc4b2a76");
        assertFalse(java.util.Arrays.equals(data, Files.readAllBytes(new File(enc).toPath())));
        FileHelper.copyEncodeFileToCache(enc, back, "5d41402abc4b2a76");
        assertArrayEquals(data, Files.readAllBytes(new File(back).toPath()));
        assertTrue(FileHelper.isLocalFile(back));
        assertFalse(FileHelper.isLocalFile("FtXv3hash"));
    }
}
