/*
 * Calls the service classes directly, without any screen, and checks their parsed replies against
 * the in-process server that ScreenTest starts. It then swaps in a recording HTTP server to check
 * the exact method, path, content type and body each service puts on the wire. The first test
 * reads the shared server's data and changes it. The second points qdbids.server at its own
 * recorder only inside a try block and restores the earlier address in finally, so later tests
 * reach the shared server again.
 */
package com.zennonia.qdbids;

import com.sun.net.httpserver.HttpServer;
import com.zennonia.entity.param.CorpInfoCorpAchievementParams;
import com.zennonia.entity.param.MessageIndexParams;
import com.zennonia.service.CorpInfoService;
import com.zennonia.service.HomeService;
import com.zennonia.service.MessageService;
import com.zennonia.service.ZTBService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServicesTest extends ScreenTest {

    /** The calls that no screen makes yet: home, menu links, achievements, credit records, reading a message. */
    @Test
    public void callsNoScreenMakesYet() throws Exception {
        JSONObject home = HomeService.index().getJSONObject("result");
        assertEquals(5, home.getJSONArray("zfcg").length());
        assertEquals("一中教学设备采购招标公告", home.getJSONArray("zfcg").getJSONObject(0).getString("title"));
        JSONArray menus = HomeService.getMenuLink("DOG-1003").getJSONArray("result");
        assertEquals(2, menus.length());
        assertEquals("投标登记", menus.getJSONObject(0).getString("name"));
        JSONArray achievements = CorpInfoService.corpAchievement(new CorpInfoCorpAchievementParams("corp-01", 1, 2))
                .getJSONObject("result").getJSONArray("List");
        assertEquals(2, achievements.length());
        assertEquals("市第三中学操场改造", achievements.getJSONObject(0).getString("projectName"));
        JSONArray credit = CorpInfoService.getGGZY_Credit_Illegal("corp-02").getJSONArray("result");
        assertEquals("cred-03", credit.getJSONObject(0).getString("guid"));
        assertEquals("海达信息技术有限公司",
                CorpInfoService.getGGZY_Credit_IllegalInfo("cred-03").getJSONObject("result").getString("corpName"));
        // The call changes the shared server's message state, so it has to come before index for
        // the read flag to show up on msg-14.
        MessageService.readMessage("msg-14");
        JSONArray messages = MessageService.index(new MessageIndexParams("usr-0001", 1, 10, ""))
                .getJSONObject("result").getJSONArray("list");
        // Only rows on this first page of 10 are checked, so msg-14 has to be among them for the
        // read flag to be tested at all.
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("guid").equals("msg-14")) {
                assertTrue(messages.getJSONObject(i).getBoolean("isRead"));
            }
        }
    }

    /** ServiceUtil sends each request to the qdbids.server address, with the service's path, as the service wrote it. */
    @Test
    public void requestsGoToTheQdbidsServerAddress() throws Exception {
        // The recorder's handler runs on the HttpServer's own thread while this thread reads the
        // list, so the list is synchronized.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole request body, byte by byte, until the stream ends, so a form body
            // and a JSON body are both recorded as sent.
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"));
            // The reply names a file URL with no port. The third assertion below expects the
            // follow-up GET for it to reach this recorder anyway, with the %20 kept.
            byte[] reply = "{\"result\":\"http://127.0.0.1/Files/a%20b.pdf\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        recorder.start();
        // startServer has already set this property, so it is not null here and can be put back in
        // finally.
        String stand = System.getProperty("qdbids.server");
        System.setProperty("qdbids.server", "http://127.0.0.1:" + recorder.getAddress().getPort());
        try {
            HomeService.getMenuLink("DOG 1");
            ZTBService.getZtbFileDownLoad("B1", "P");
            // The form encoding turns the space in "DOG 1" into +.
            assertEquals("POST /PhoneApi/api/Home/GetMenuLink application/x-www-form-urlencoded; charset=utf-8 dogid=DOG+1",
                    seen.get(0));
            // The body is the service's own JSON text, single quotes included, sent with the
            // charset in the content type.
            assertEquals("POST /PhoneApi/api/ZTB/GetztbFileDownLoad application/json; charset=utf-8 {bid:'B1',filePOrB:'P'}",
                    seen.get(1));
            // The download is a GET with no Content-Type header, which prints as null, and with an
            // empty body.
            assertEquals("GET /Files/a%20b.pdf null ", seen.get(2));
        } finally {
            System.setProperty("qdbids.server", stand);
            // stop(0) shuts the recorder down without waiting for exchanges still open.
            recorder.stop(0);
        }
    }
}
