package com.galvovex.platformstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of the platform stand-in that the app's login, shop and import jobs rest on. */
public class PlatformServerTest {

    @BeforeClass
    public static void up() throws Exception {
        PlatformServer.start(Files.createTempDirectory("platform").toFile());
    }

    @AfterClass
    public static void down() {
        PlatformServer.stop();
    }

    /** Posts a form to a host name the app's code uses; it reaches the stand-in through the JVM's settings. */
    private static JsonObject post(String url, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (String p : pairs) {
            int eq = p.indexOf('=');
            form.append(form.length() == 0 ? "" : "&").append(p, 0, eq + 1)
                    .append(URLEncoder.encode(p.substring(eq + 1), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject cp(String... pairs) throws Exception {
        return post("http://cloud.example/userCenter/SingleVersion", pairs);
    }

    private static String register(String phone, String pwd) throws Exception {
        assertEquals("1", cp("itname=phonevalidatenew", "phone=" + phone, "sendtype=0").get("status").getAsString());
        return cp("itname=phoneregistnew", "phone=" + phone, "pwd=" + pwd, "code=" + PlatformServer.smsCode(phone))
                .get("userid").getAsString();
    }

    @Test
    public void registerNeedsTheSentCodeAndLoginChecksThePassword() throws Exception {
        cp("itname=phonevalidatenew", "phone=13900000001", "sendtype=0");
        assertEquals("0", cp("itname=phoneregistnew", "phone=13900000001", "pwd=secret1", "code=000000x").get("status").getAsString());
        register("13900000002", "secret2");
        assertEquals("0", cp("itname=phonevalidatenew", "phone=13900000002", "sendtype=0").get("status").getAsString());

        assertEquals("0", cp("itname=login", "loginname=13900000002", "pwd=wrong").get("status").getAsString());
        JsonObject user = cp("itname=login", "loginname=13900000002", "pwd=secret2");
        assertEquals("1", user.get("status").getAsString());
        // no licence period and no key: begin = end, empty secret key
        assertEquals(user.get("beginDate").getAsString(), user.get("endDateExtend").getAsString());
        assertEquals("", user.get("secretKey").getAsString());
    }

    @Test
    public void anOrderStaysUnpaidUntilTheTestMarksItPaid() throws Exception {
        String userId = register("13900000003", "secret3");
        String cart = "http://cloud.example/clientInterface/tbMobileCartClientController/";
        assertEquals("1", post(cart + "addTbMobileCart.do", "username=13900000003", "json=[{\"id\":\"g-101\",\"count\":1}]")
                .get("status").getAsString());
        assertEquals(1, post(cart + "getTbMobileCartByUserName.do", "username=13900000003").getAsJsonArray("data").size());
        String orderNo = post("http://cloud.example/ossFront/service/OrderClient/submitOrders", "orderType=0",
                "userName=13900000003", "goodsJson=[{\"uuid\":\"g-101\",\"count\":1}]", "userId=" + userId)
                .getAsJsonObject("data").get("orderNo").getAsString();
        assertEquals(0, post(cart + "getTbMobileCartByUserName.do", "username=13900000003").getAsJsonArray("data").size());

        assertEquals("0", post("http://cloud.example/ossFront/service/OrderClient/pay", "userId=" + userId, "orderNo=" + orderNo)
                .get("status").getAsString());
        assertFalse(PlatformServer.isOrderPaid(orderNo));
        assertEquals("0", cp("itname=getMainXML", "uuid=g-101", "userid=" + userId).get("status").getAsString());

        assertTrue(PlatformServer.markOrderPaid(orderNo));
        JsonObject mainXml = cp("itname=getMainXML", "uuid=g-101", "userid=" + userId);
        assertEquals("1", mainXml.get("status").getAsString());
        assertEquals("/files/sample.epub", mainXml.get("epubFilePath").getAsString());
    }

    @Test
    public void noEntitlementIsGranted() throws Exception {
        String userId = register("13900000004", "secret4");
        JsonObject cert = cp("itname=getPersonCert", "userid=" + userId, "udid=dev", "loginname=13900000004");
        assertEquals("1", cert.get("status").getAsString());
        assertEquals(0, cert.getAsJsonArray("data").size());
    }
}
