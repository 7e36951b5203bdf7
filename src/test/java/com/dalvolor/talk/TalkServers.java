package com.dalvolor.talk;

import android.os.Looper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;
import stubs.signal.SignalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts, once per JVM, what the app talks to on loopback: prosody (Debian's package), the backend
 * stand-in and the room server stand-in, and points the app's settings at them. Used by the tests
 * and by the start.
 */
public final class TalkServers {
    public static final int XMPP_PORT = 5222;
    private static Process s_prosody;

    private TalkServers() {
    }

    public static synchronized void start() throws Exception {
        if (System.getProperty("talk.url") != null) {
            return;
        }
        System.setProperty("talk.xmpp.host", "localhost");
        System.setProperty("talk.xmpp.domain", "localhost");
        System.setProperty("talk.xmpp.port", String.valueOf(XMPP_PORT));
        System.setProperty("talk.xmpp.conference", "conference.localhost");
        if (System.getProperty("talk.aes.key") == null) {
            System.setProperty("talk.aes.key", "talk-local-aes-key-0123456789abc");
        }
        if (!isOpen(XMPP_PORT)) {
            new File("/tmp/talk-prosody").mkdirs();
            s_prosody = new ProcessBuilder("prosody", "--config",
                    new File("stubs/prosody/prosody.cfg.lua").getAbsolutePath())
                    .redirectErrorStream(true)
                    .redirectOutput(new File("/tmp/talk-prosody/stdout.log"))
                    .start();
            if (Integer.getInteger("talk.backend.port", 0) == 0) {
                Runtime.getRuntime().addShutdownHook(new Thread(() -> s_prosody.destroy()));
            }
            for (int i = 0; i < 100 && !isOpen(XMPP_PORT); i++) {
                Thread.sleep(100);
            }
        }
        if (System.getProperty("talk.backend.firstid") == null) {
            System.setProperty("talk.backend.firstid", String.valueOf(System.currentTimeMillis() % 200000 * 10000 + 1));
        }
        int w_nBackend = serve("talk.backend.port", BackendServer.class);
        int w_nSignal = serve("signal.port", SignalServer.class);
        System.setProperty("talk.signal.url", "http://127.0.0.1:" + w_nSignal);
        System.setProperty("talk.url", "http://127.0.0.1:" + w_nBackend);
    }

    /**
     * With a fixed port set (the start), a server answering there is reused, else one is started as
     * a process of its own that outlives this one, so that later starts find the same users. Without
     * (the tests), one in this JVM on any free port.
     */
    private static int serve(String p_strSetting, Class<?> p_class) throws Exception {
        int w_nPort = Integer.getInteger(p_strSetting, 0);
        if (w_nPort == 0) {
            return p_class == BackendServer.class ? new BackendServer(0).start() : new SignalServer(0).start();
        }
        if (!isOpen(w_nPort)) {
            new File("/tmp/talk-servers").mkdirs();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    "-Dtalk.aes.key=" + System.getProperty("talk.aes.key"), "-Dtalk.backend.firstid=" + System.getProperty("talk.backend.firstid"), p_class.getName(), String.valueOf(w_nPort))
                    .redirectErrorStream(true)
                    .redirectOutput(new File("/tmp/talk-servers/" + p_class.getSimpleName() + ".log"))
                    .start();
            for (int i = 0; i < 200 && !isOpen(w_nPort); i++) {
                Thread.sleep(100);
            }
        }
        return w_nPort;
    }

    public static boolean isOpen(int p_nPort) {
        try (Socket w_socket = new Socket()) {
            w_socket.connect(new InetSocketAddress("127.0.0.1", p_nPort), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until the condition holds, or fails after the given seconds. */
    public static void waitFor(Callable<Boolean> p_condition, double p_dSeconds) throws Exception {
        long w_nEnd = System.currentTimeMillis() + (long) (p_dSeconds * 1000);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (p_condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > w_nEnd) {
                throw new AssertionError("timed out after " + p_dSeconds + " s");
            }
            Thread.sleep(20);
        }
    }
}
