package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the suite's MIDlets in MicroEmulator's headless host and presses their commands.
 */
final class Emu {

    // The URLs that the MIDlets asked the device to open.
    static final Vector<String> urls = new Vector<>();

    static {
        Message.addListener((level, title, text, e) -> {
            if (text.startsWith("MIDlet requests")) {
                urls.add(text.substring(text.indexOf("http")));
            }
        });
    }

    /**
     * Forgets the record stores and files of earlier tests.
     */
    static void reset() throws Exception {
        Path home = Paths.get(System.getProperty("user.home"), ".microemulator");
        if (Files.exists(home)) {
            try (Stream<Path> paths = Files.walk(home)) {
                paths.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }

    /**
     * Waits up to five seconds for the n-th URL (from 1), and returns it.
     */
    static String url(int n) throws InterruptedException {
        until(() -> urls.size() >= n);
        return urls.get(n - 1);
    }

    /**
     * Waits up to five seconds for the condition.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Starts a MIDlet of the suite with file RMS and JSR-75; props are "Key: value" lines that
     * replace the manifest's.
     */
    static MIDlet start(String midlet, String... props) throws Exception {
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("src/main/resources/META-INF/MANIFEST.MF"))) {
            boolean replaced = false;
            for (String p : props) {
                replaced |= line.startsWith(p.substring(0, p.indexOf(':') + 1));
            }
            jad.append(replaced ? "" : line + "\n");
        }
        for (String p : props) {
            jad.append(p).append("\n");
        }
        File file = File.createTempFile("suite", ".jad");
        try (FileWriter w = new FileWriter(file)) {
            w.write(jad.toString());
        }
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--impl",
            "org.microemu.cldc.file.FileSystem", "--propertiesjad", file.getPath(), "unnamed." + midlet});
        settle();
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Waits until the display has shown what was set before.
     */
    static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    /**
     * Waits up to five seconds for the shown screen to be of that type, and returns it.
     */
    @SuppressWarnings("unchecked")
    static <T> T current(Class<T> type) throws InterruptedException {
        until(() -> type.isInstance(current()));
        return (T) current();
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Returns the command of that label on the shown screen.
     */
    static Command command(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(current())) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        throw new AssertionError("no " + label + " on " + current());
    }

    static void press(String label) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command(label), current());
        settle();
    }

    static void select(int index) throws InterruptedException {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(List.SELECT_COMMAND, list);
        settle();
    }
}
