package com.dalvolor.talk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (start.sh): the servers, then the app from its launcher in Robolectric, then the
 * commands from standard input, one a line: show, tap ID [N], type ID TEXT, back, wait SECONDS,
 * pick FILE, push key=value ..., broadcast ACTION key=value ..., quit. Run with plain java (a
 * class run under surefire gets no standard input).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {Host.RealTabHost.class, Host.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] p_args) {
        Result w_result = JUnitCore.runClasses(Start.class);
        for (Failure w_failure : w_result.getFailures()) {
            System.err.println(w_failure.getTrace());
        }
        System.exit(w_result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void servers() throws Exception {
        TalkServers.start();
    }

    @Test
    public void run() throws Exception {
        System.out.println("device " + System.getProperty("talk.device.id") + "; commands: show, tap ID [N], type ID TEXT, back, wait SECONDS, pick FILE, push k=v.., broadcast ACTION k=v.., quit");
        Host w_host = new Host(System.out);
        w_host.launch();
        BufferedReader w_in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String w_strLine; !w_host.isClosed() && (w_strLine = w_in.readLine()) != null; ) {
            if (w_strLine.trim().isEmpty() || w_strLine.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + w_strLine.trim());
            if (w_strLine.trim().equals("quit")) {
                return;
            }
            try {
                w_host.command(w_strLine);
            } catch (Exception | AssertionError e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
        }
        if (w_host.isClosed()) {
            System.out.println("(the app has closed)");
        }
    }
}
