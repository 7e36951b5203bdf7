package com.dalvolor.talk;

import android.app.QueuedWork;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The start (start.sh): the servers, then the app from its launcher in Robolectric, then the
 * commands from standard input, one a line: show, tap ID [N], type ID TEXT, back, wait SECONDS,
 * pick FILE, push key=value ..., broadcast ACTION key=value ..., quit. Run with plain java (a
 * class run under surefire gets no standard input). The app's data (preferences, databases,
 * files) is kept per device id under talk.data.dir between starts, as a phone keeps it.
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
        // the device's app data, kept from its last start as a phone keeps it
        Path w_saved = Paths.get(System.getProperty("talk.data.dir", System.getProperty("user.home") + "/.talk/devices"), System.getProperty("talk.device.id"));
        Path w_data = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        copy(w_saved, w_data);
        try {
            try {
                w_host.launch();
            } catch (Exception e) {
                // as after a command: the app's own fault is shown, and the start goes on
                System.out.println("! " + e);
                e.printStackTrace();
            }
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
        } finally {
            QueuedWork.waitToFinish();
            if (Files.exists(w_saved)) {
                try (Stream<Path> w_paths = Files.walk(w_saved)) {
                    for (Path w_path : (Iterable<Path>) w_paths.sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(w_path);
                    }
                }
            }
            copy(w_data, w_saved);
        }
    }

    /** Copies the app's preferences, databases and files from one data folder into another. */
    private static void copy(Path p_from, Path p_to) throws IOException {
        for (String w_strDir : new String[] {"shared_prefs", "databases", "files"}) {
            if (!Files.isDirectory(p_from.resolve(w_strDir))) {
                continue;
            }
            try (Stream<Path> w_paths = Files.walk(p_from.resolve(w_strDir))) {
                for (Path w_path : (Iterable<Path>) w_paths::iterator) {
                    Path w_target = p_to.resolve(p_from.relativize(w_path).toString());
                    if (Files.isDirectory(w_path)) {
                        Files.createDirectories(w_target);
                    } else {
                        Files.copy(w_path, w_target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
