// Stand-in for the Qiniu upload SDK's IO: putFile really uploads the file's bytes to the stand-in
// server's file store ({muzzik.media}/upload?key=...), which then serves it at {muzzik.media}/<key>.
// Without a key the file is stored under its content hash, as the real storage does.
package com.qiniu.io;

import android.util.Base64;

import com.qiniu.auth.JSONObjectRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;

public class IO {

    public static final String UNDEFINED_KEY = null;

    /**
     * This stub ignores extra; the real putFile sends its settings with the upload.
     */
    public static void putFile(final String upToken, final String key, final File file, PutExtra extra,
            final JSONObjectRet ret) {
        new Thread() {
            public void run() {
                try {
                    String media = System.getProperty("muzzik.media");
                    if (media == null) throw new IOException("muzzik.media is not set");
                    if (!media.contains("://")) media = "http://" + media;
                    byte[] data = Files.readAllBytes(file.toPath());
                    String k = key == UNDEFINED_KEY ? contentHash(data) : key;
                    HttpURLConnection c = (HttpURLConnection) new URL(media + "/upload?key="
                            + URLEncoder.encode(k, "UTF-8")).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Authorization", "UpToken " + upToken);
                    c.setFixedLengthStreamingMode(data.length);
                    OutputStream out = c.getOutputStream();
                    out.write(data);
                    out.close();
                    if (c.getResponseCode() != 200) throw new IOException("upload answered " + c.getResponseCode());
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
                    in.close();
                    JSONObject resp = new JSONObject(body.toString("UTF-8"));
                    // This stub reports progress once, after the upload; the real SDK calls
                    // onProcess while sending.
                    ret.onProcess(data.length, data.length);
                    ret.onSuccess(resp);
                } catch (Exception e) {
                    ret.onFailure(e);
                }
            }
        }.start();
    }

    // The storage's content hash: SHA-1 of each 4 MB block; one block gives 0x16 + its SHA-1,
    // more blocks give 0x96 + SHA-1 of the joined block hashes; URL-safe Base64.
    static String contentHash(byte[] data) throws Exception {
        int block = 4 << 20;
        ByteArrayOutputStream hashes = new ByteArrayOutputStream();
        for (int off = 0; off < data.length || off == 0; off += block) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(data, off, Math.min(block, data.length - off));
            hashes.write(sha1.digest());
        }
        byte[] joined = hashes.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (joined.length == 20) {
            out.write(0x16);
            out.write(joined);
        } else {
            out.write(0x96);
            out.write(MessageDigest.getInstance("SHA-1").digest(joined));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
