package com.dalmetra.miguo.util;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

public class EncryptUtilTest {

    /** The info parameter and the replies: encrypt, URL-encode, decode, decrypt gives the JSON back. */
    @Test
    public void infoSurvivesTheRoundTripAndGarbageIsRefused() throws Exception {
        String plain = new JSONObject().put("user_id", "10001").put("name", "签到 任务+/=").toString();
        String info = URLEncoder.encode(EncryptUtil.encrypt(plain), "utf-8");
        assertNotEquals(plain, info);
        assertEquals(plain, EncryptUtil.decrypt(URLDecoder.decode(info, "utf-8")));

        // the callers catch Exception around decrypt, so a garbled reply ends in their catch branch
        for (String garbage : new String[] {"<html>502</html>", EncryptUtil.encrypt(plain).substring(4)}) {
            try {
                EncryptUtil.decrypt(garbage);
                fail("decrypted " + garbage);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
