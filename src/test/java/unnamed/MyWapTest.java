/*
 * JUnit tests drive the MyWap MIDlet through the emulator helper Emu and check what it leaves in
 * the "Bookmark" record store and in the URLs it requests. Each test starts from a reset emulator
 * with an emptied URL list, so record IDs and URL indices count from the first start within that
 * test. Records are read back as text: record 2 is compared with the current time in seconds, and
 * record 3 must extend record 2 and appears in every URL as userID.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MyWapTest {

    @Before
    public void reset() throws Exception {
        Emu.reset();
        // Clearing the list keeps URL indices per test, so url(1) is always the request from the
        // test's first start.
        Emu.urls.clear();
    }

    private static String record(int id) throws Exception {
        // Opens without creating, so a store the MIDlet never wrote makes the test fail instead of
        // yielding an empty store.
        byte[] b = RecordStore.openRecordStore("Bookmark", false).getRecord(id);
        return new String(b);
    }

    private static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof MyWap;
    }

    @Test
    public void firstStartStoresRecordsRequestsUrlAndShowsForm() throws Exception {
        Emu.start("MyWap");
        assertEquals("Bookmark", Emu.current(Form.class).getTitle());
        assertEquals("1", record(1));
        long now = System.currentTimeMillis() / 1000;
        // Allows one second between the MIDlet storing record 2 and this check.
        assertTrue(now - Long.parseLong(record(2)) <= 1);
        assertTrue(record(3).startsWith(record(2)) && record(3).length() > record(2).length());
        assertEquals("1", record(4));
        // timeFromInstall accepts 0 or 1 because a second boundary may pass between install and
        // the request.
        assertTrue(Emu.url(1), Emu.url(1).matches("http://my\\.getjar\\.com/site/MobileWebApp/\\?softID=25587"
                + "&firstRun=1&userID=" + record(3) + "&timeFromInstall=[01]&launchCount=1&version=1\\.1&platform=1"));
    }

    @Test
    public void openRequestsUrlWithNextCountAndCloses() throws Exception {
        Emu.start("MyWap");
        Emu.current(Form.class);
        Emu.press("Open");
        // Pressing Open requests a second URL in the same run, still with firstRun=1 and the same
        // userID.
        assertTrue(Emu.url(2), Emu.url(2).contains("&firstRun=1&userID=" + record(3) + "&"));
        assertTrue(Emu.url(2), Emu.url(2).contains("&launchCount=2&"));
        assertFalse(running());
    }

    @Test
    public void exitDeletesFirstLaunchFlagSoNextStartIsNoFirstRun() throws Exception {
        Emu.start("MyWap");
        Emu.current(Form.class);
        String userID = record(3);
        Emu.press("Exit");
        assertFalse(running());
        Emu.start("MyWap");
        // After Exit, a new start reports firstRun=0 while keeping the stored userID and
        // continuing the count at 2.
        assertTrue(Emu.url(2), Emu.url(2).contains("&firstRun=0&userID=" + userID + "&"));
        assertTrue(Emu.url(2), Emu.url(2).contains("&launchCount=2&"));
    }

    @Test
    public void resumeCloses() throws Exception {
        Emu.start("MyWap");
        Emu.current(Form.class);
        // Calling startApp again on the running MIDlet acts as a resume, which must close it
        // without a further request, leaving one URL.
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(running());
        assertEquals(1, Emu.urls.size());
    }
}
