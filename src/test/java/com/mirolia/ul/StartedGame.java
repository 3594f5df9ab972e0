package com.mirolia.ul;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Starts LogoActivity against a local cop server and reads what reached the game's Lua side. */
public class StartedGame {
    /** The port of cop_url in assets/config.json. */
    static final int COP_PORT = 8765;
    static int copRequests;

    /** Serves cop (after failedFetches failed answers), launches LogoActivity and waits for the channel. */
    public static ActivityController<LogoActivity> start(final String cop, final int failedFetches) throws Exception {
        copRequests = 0;
        // Binds only localhost; a port already in use makes create throw.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", COP_PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = cop.getBytes("UTF-8");
                // The first failedFetches requests get 500 and later ones 200, with the cop as
                // body either way: failedFetches 1 gives 500, then 200.
                exchange.sendResponseHeaders(++copRequests > failedFetches ? 200 : 500, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            // Cleared so the wait in launch sees this start's sBaseSDK, not the last test's.
            CommonBaseSdk.sBaseSDK = null;
            return launch();
        } finally {
            // The server stops once launch returns, so later fetches fail.
            server.stop(0);
        }
    }

    /** Launches LogoActivity as the launcher does and waits until the channel is up. */
    public static ActivityController<LogoActivity> launch() throws Exception {
        ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
        // Waits at most 200 × 50 ms = 10 s, then returns even if sBaseSDK is still null.
        for (int i = 0; i < 200 && CommonBaseSdk.sBaseSDK == null; i++) {
            Thread.sleep(50);
            // Idling lets the main-thread post that creates sBaseSDK run.
            idle();
        }
        return controller;
    }

    public static ActivityController<LogoActivity> start(String cop) throws Exception {
        return start(cop, 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The params of each call of the Lua function cmd, oldest first. */
    public static List<JsonObject> lua(String cmd) {
        List<JsonObject> calls = new ArrayList<JsonObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
            // Each call is logged under LuaBridge as cmd, a space and the JSON text; the space
            // keeps a longer cmd with the same start from matching.
            if (item.msg.startsWith(cmd + " ")) {
                calls.add(JsonObject.readFrom(item.msg.substring(cmd.length() + 1)));
            }
        }
        return calls;
    }

    /** The messages logged under tag. */
    public static List<String> logs(String tag) {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }
}
