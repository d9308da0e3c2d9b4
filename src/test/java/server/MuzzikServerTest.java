package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server, over HTTP: register by phone with the SMS code it kept, then log in. */
public class MuzzikServerTest {
    private MuzzikServer server;

    @Before
    public void setUp() {
        server = MuzzikServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("muzzik.server") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[] {status, Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))};
        }
    }

    @Test
    public void registersByPhoneThenLogsInAndRefusesAWrongPassword() throws Exception {
        assertEquals(200, post("/api/users/sendSmsCode", "{\"phone\":\"13800000001\"}")[0]);
        String code = server.store.smsCode("13800000001");
        Object[] reg = post("/api/users/registerByPhone",
                "{\"phone\":\"13800000001\",\"hashedPassword\":\"h1\",\"code\":\"" + code + "\"}");
        assertEquals(200, reg[0]);
        String id = (String) ((Map<?, ?>) reg[1]).get("_id");
        assertEquals(id, server.store.userByPhone("13800000001").get("_id"));

        Object[] ok = post("/auth/login", "{\"phone\":\"13800000001\",\"password\":\"h1\"}");
        assertEquals(200, ok[0]);
        assertEquals(id, ((Map<?, ?>) ok[1]).get("_id"));
        assertTrue(server.store.tokens.containsKey((String) ((Map<?, ?>) ok[1]).get("token")));

        Object[] bad = post("/auth/login", "{\"phone\":\"13800000001\",\"password\":\"h2\"}");
        assertEquals(400, bad[0]);
        assertEquals(false, ((Map<?, ?>) bad[1]).get("success"));
    }
}
