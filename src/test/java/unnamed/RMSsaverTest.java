/*
 * JUnit tests drive the RMSsaver MIDlet through Emu and check its export and import of record
 * stores against a backup file in the emulator's filesystem root c. backupOfA builds the exact
 * bytes expected for a single store "A", so export output is compared byte for byte with it and
 * import tests write it to the backup path first. Stores are usually created after a first start,
 * and the MIDlet is started again before its forms are used.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RMSsaverTest {

    /**
     * Same file the main form names when no MIDlet-Name is given, mapped into the emulator's home
     * directory so tests can read and write it directly.
     */
    private final File backup = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/unnamed.dat");

    @Before
    public void reset() throws Exception {
        Emu.reset();
    }

    private static RecordStore store(String name, String... records) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        for (String r : records) {
            // r.length() serves as the byte count, which matches getBytes() only for single-byte
            // text such as the ASCII these tests use.
            rs.addRecord(r.getBytes(), 0, r.length());
        }
        return rs;
    }

    private static boolean running() {
        return MIDletBridge.getCurrentMIDlet() instanceof RMSsaver;
    }

    // A backup of store "A" in the layout that store() writes; a null record is a deleted ID.
    private static byte[] backupOfA(int mark, String... records) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(mark);
        out.writeInt(1);
        out.writeUTF("A");
        // The next record ID is one past the last, so three records give 4.
        out.writeInt(records.length + 1);
        for (int id = 1; id <= records.length; id++) {
            out.writeInt(id);
            // writeChar puts two bytes per flag; a '-' entry has no length or data after it.
            out.writeChar(records[id - 1] == null ? '-' : '+');
            if (records[id - 1] != null) {
                out.writeInt(records[id - 1].length());
                out.write(records[id - 1].getBytes());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void mainFormShowsTextAndCleanedPath() throws Exception {
        Emu.start("RMSsaver", "MIDlet-Name: My:Notes 1.0");
        Form form = Emu.current(Form.class);
        assertEquals("RMS saver", form.getTitle());
        // ':' and '.' in the MIDlet name become '_' while the space stays, turning "My:Notes 1.0"
        // into "My_Notes 1_0".
        assertEquals("/c/My_Notes 1_0.dat", ((TextField) form.get(1)).getString());
    }

    @Test
    public void exportWritesOnlyMarkedStoresAndCancelReturns() throws Exception {
        Emu.start("RMSsaver");
        // Deleting record 2 leaves IDs 1 and 3, so the export has to record a gap: "x", null,
        // "zz".
        store("A", "x", "y", "zz").deleteRecord(2);
        store("B", "b");
        Emu.start("RMSsaver");
        Emu.current(Form.class);
        Emu.press("Export to file");
        Form export = Emu.current(Form.class);
        assertEquals("Export", export.getTitle());
        Emu.press("Cancel");
        assertEquals("RMS saver", Emu.current(Form.class).getTitle());
        Emu.press("Export to file");
        ChoiceGroup records = (ChoiceGroup) Emu.current(Form.class).get(0);
        // Both stores are listed and preselected; the loop then leaves only "A" selected.
        assertEquals(2, records.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(records.isSelected(i));
            records.setSelectedIndex(i, records.getString(i).equals("A"));
        }
        Emu.press("Ok");
        assertFalse(running());
        // "B" is absent from the file, and the null entry marks the deleted ID 2.
        assertArrayEquals(backupOfA(0x524D5300, "x", null, "zz"), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void importRebuildsExistingStoreWithFileIds() throws Exception {
        Emu.start("RMSsaver");
        // "A" already holds four records, so the import has to replace its contents rather than
        // add to them.
        store("A", "old1", "old2", "old3", "old4").closeRecordStore();
        backup.getParentFile().mkdirs();
        Files.write(backup.toPath(), backupOfA(0x524D5300, "p", null, "qq"));
        Emu.start("RMSsaver");
        Emu.current(Form.class);
        Emu.press("Import from file");
        assertFalse(running());
        RecordStore rs = RecordStore.openRecordStore("A", false);
        assertEquals(2, rs.getNumRecords());
        // Two records with next ID 4 show the store was rebuilt with the file's IDs, including
        // deleted ID 2.
        assertEquals(4, rs.getNextRecordID());
        assertArrayEquals("p".getBytes(), rs.getRecord(1));
        assertArrayEquals("qq".getBytes(), rs.getRecord(3));
    }

    @Test
    public void importOfOtherMarkRestoresNothingAndMissingFileShowsAlert() throws Exception {
        Emu.start("RMSsaver");
        backup.getParentFile().mkdirs();
        // A mark other than the one export writes makes the MIDlet restore nothing, yet it still
        // exits.
        Files.write(backup.toPath(), backupOfA(0x12345678, "p"));
        Emu.press("Import from file");
        assertFalse(running());
        // listRecordStores returns null when no store exists, so both null and an empty array
        // count as zero.
        assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
        backup.delete();
        Emu.start("RMSsaver");
        Emu.current(Form.class);
        Emu.press("Import from file");
        // With the file gone, the import shows an alert titled "Exception:" and the MIDlet keeps
        // running.
        assertEquals("Exception:", Emu.current(Alert.class).getTitle());
        assertTrue(running());
    }

    @Test
    public void aboutShowsAlertAndExportFormStillWorksThenExitQuits() throws Exception {
        Emu.start("RMSsaver");
        Emu.current(Form.class);
        Emu.press("About");
        assertTrue(Emu.current(Alert.class).getString().startsWith("RMSsaver"));
        // Dismissing the About alert leads to the Export form, not the main form, and Cancel there
        // still returns to the main form.
        Emu.press("OK");
        assertEquals("Export", Emu.current(Form.class).getTitle());
        Emu.press("Cancel");
        assertEquals("RMS saver", Emu.current(Form.class).getTitle());
        Emu.press("Exit");
        assertFalse(running());
    }
}
