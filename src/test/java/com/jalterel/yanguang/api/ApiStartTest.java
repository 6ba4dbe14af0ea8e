/*
 * Calls ApiStart request methods with a RestCallback that stores each response in a field, then
 * waits for it. The tests check that a success fills the bean and that a show-info bean survives
 * Java serialization. They also check that a server refusal shows the server's message as a toast.
 * The last test makes transport failures happen one at a time: a stopped server, no active
 * network, a missing path, and a socket that never answers. Each must toast its ErrorMessage text.
 */
package com.jalterel.yanguang.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.jalterel.yanguang.AppTest;
import com.jalterel.yanguang.bean.JsonLoginNew;
import com.jalterel.yanguang.bean.JsonShowInfo;
import com.jalterel.yanguang.bean.JsonUpdate;
import com.jalterel.yanguang.common.ErrorMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.Map;

import server.AppServer;

/** Requests through ApiStart and RestCallback against the server replacement, and their failures. */
public class ApiStartTest extends AppTest {

    /**
     * Holds the last response passed to onSuccessCallback. It stays null until then, which is what
     * the waits poll on.
     */
    private Object answer;

    /**
     * Only success is overridden, so failures take RestCallback's own handling, which the tests
     * observe through toasts.
     */
    private <T> RestCallback<T> callback() {
        return new RestCallback<T>(app, false) {
            @Override
            public void onSuccessCallback(T response, boolean fromCache) {
                answer = response;
            }
        };
    }

    @Test
    public void aSuccessReachesTheCallbackWithItsBeanFilled() {
        ApiStart.upDate(DEMO_UUID, "1", this.<JsonUpdate>callback());
        waitFor(() -> answer != null);
        assertNotNull(((JsonUpdate) answer).version);
        assertNotNull(((JsonUpdate) answer).download_url);
    }

    @Test
    public void aShowsInfoWithItsTicketClassesAndImagesCanBeSerialized() throws Exception {
        ApiStart.showInfo(DEMO_UUID, "101", this.<JsonShowInfo>callback());
        waitFor(() -> answer != null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing and reading the bean back throws if the ticket classes, the image cascades or
        // anything else nested in it cannot be serialized.
        new ObjectOutputStream(bytes).writeObject(answer);
        JsonShowInfo back = (JsonShowInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(((JsonShowInfo) answer).tickclass.get(0).name, back.tickclass.get(0).name);
        assertEquals(((JsonShowInfo) answer).cascades.top.get(0).url, back.cascades.top.get(0).url);
    }

    @Test
    public void aRefusalShowsTheServersMessage() {
        app.initPhoneInfo();
        ApiStart.getIdentifying("SMS_2930093", "13912345678", this.<Map>callback());
        waitFor(() -> answer != null);
        // Picks a code certain to differ from the one the server sent: "111111" if the last code
        // was "000000", otherwise "000000".
        ApiStart.login(app, "13912345678", "000000".equals(server.lastCode("13912345678")) ? "111111" : "000000",
                this.<JsonLoginNew>callback());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresBeforeAnAnswerBecomeTheirErrorMessages() throws Exception {
        // With the server stopped, the request cannot connect. After that, removing the active
        // network gives the no-connection error instead.
        server.stop();
        assertFailure(ErrorMessage.ERR_HTTP_SERVICECONNECTION);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFailure(ErrorMessage.ERR_HTTP_NOCONNECTION);

        // A fresh server on a free port; the "yanguang.server" property points requests at its
        // missing/ path, so the server answers with a failing status code.
        server = AppServer.start(0);
        System.setProperty("yanguang.server", server.url() + "missing/");
        assertFailure(ErrorMessage.ERR_HTTP_STATUS_CODE);

        // This socket listens on a free port but never reads or replies. The request to it is
        // expected to end as ERR_HTTP_REFUSEED, and the socket closes when the block ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("yanguang.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            assertFailure(ErrorMessage.ERR_HTTP_REFUSEED);
        }
    }

    /**
     * Clears old toasts and sends an update request. It then polls in real time for up to 30
     * seconds, idling the main looper and sleeping 50 ms between checks, since the failure arrives
     * from network work. Finally it compares the toast with the expected message's text.
     */
    private void assertFailure(ErrorMessage expected) {
        ShadowToast.reset();
        ApiStart.upDate(DEMO_UUID, "1", this.<JsonUpdate>callback());
        long end = System.currentTimeMillis() + 30_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertEquals(expected.msg, ShadowToast.getTextOfLatestToast());
    }
}
