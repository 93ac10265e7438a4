/*
 * Backs up chosen record stores of this MIDlet suite to a file and writes them back from such a
 * file. The constructor builds a main form holding the file path, and an export form whose choice
 * group lists every record store, all preselected. commandAction sends Export to that form, Ok on
 * it to store(), and Import straight to restore(). store() and restore() share one file layout: a
 * header int, a store count, then for each store its name, its next record ID and one entry per
 * ID. Both quit the MIDlet on success and show an alert over the export form on any exception.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet, that saves and restores another application's Record Management Store to/from file
 */
public class RMSsaver extends MIDlet implements CommandListener {
  //constants
  private static final int DW_MARK = 0x524D5300;
  //parts of application
  private Display display;
  private Form form;
  private Form formexp;
  //commands
  private Command cmdExit;
  private Command cmdAbout;
  private Command cmdExp = new Command("Export to file", Command.ITEM, 1);
  private Command cmdImp = new Command("Import from file", Command.ITEM, 2);
  private Command cmdOk;
  private Command cmdCancel;
  //components
  private TextField path;
  ChoiceGroup records;
  //variables
  boolean indata[];

  public RMSsaver() {
		//commands
    cmdAbout = new Command("About", Command.ITEM, 3);
    cmdOk = new Command("Ok", Command.OK, 1);
    cmdCancel = new Command("Cancel", Command.CANCEL, 2);
    cmdExit = new Command("Exit", Command.EXIT, 99);

    //main form
    display = Display.getDisplay(this);
		form = new Form("RMS saver");
		form.addCommand(cmdExit);
    form.addCommand(cmdAbout);
    form.addCommand(cmdExp);
    form.addCommand(cmdImp);
    form.setCommandListener(this);
		form.append(new StringItem(null,
        "This midlet is able to backup RMS to file and repair it from file "
		+ "to your application's RMS (warning! existing application's data will be deleted!)\r\n"
		+ "Этот мидлет предназначен для сохранения данных приложения (RMS) в файл и восстановления данных из файлов "
		+ "(внимание! восстановление удаляет существующие данные приложения!)"));
		path  = new TextField("Path to backup file:", getStringProperty("RMSsaver-path", "/c:/other/") + replaceBadChars(getAppProperty("MIDlet-Name")) + ".dat", 255, TextField.ANY);
		form.append(path);
    //export/import form
		formexp = new Form("Export");
    formexp.addCommand(cmdOk);
    formexp.addCommand(cmdCancel);
    formexp.setCommandListener(this);
    records = new ChoiceGroup("Mark records for export from the list of all RMS records\r\n" 
      + "Выберите необходимые записи для экспорта в файл",
      Choice.MULTIPLE);

String sl[];
RecordStore rs = null;
    try {
      // Entries are appended in listRecordStores order and each is selected as it is added, so
      // index i of the choice group matches sl[i]; store() depends on that pairing.
      sl = RecordStore.listRecordStores();
      if (sl != null) {
        for (int i = 0; i < sl.length; i ++) {
          rs = RecordStore.openRecordStore(sl[i], false);
          records.append(rs.getName(), null);
          records.setSelectedIndex(i, true);
          rs.closeRecordStore();
        }
      }
    } catch (Exception ex) {
        Alert al = new Alert("Exception:");
        al.setTimeout(Alert.FOREVER);
        al.setString(ex.getMessage());
        // The alert is shown before the export form, which follows when it is dismissed. A failure
        // ends the listing, so stores after the failing one are absent from the choice group.
        display.setCurrent(al, formexp);
    }
		formexp.append(records);
  } //public RMSsaver()

  /**
   * Falls back to def both when the property lookup throws and when it returns null.
   */
  public final String getStringProperty(String prop, String def) {
        String s;
        try {
            s = getAppProperty(prop);
        } catch (Exception ex) {
            return def;
        }
        if (s == null) {
            s = def;
        }
        return s;
    }
  //Chars, that cannot be used in file names
    private static String[] 	chars = new String[] {"?", "\\", "/", "*", ".", "\"", ":", "%", "@", "|", "<", ">", "COM", "LPT", "NULL", "PRINT", "+"};
    //Replaces bad chars with "_"
    public static String replaceBadChars(String file) {
        // Entries are whole substrings, not only single characters, so a name containing COM or
        // NULL has that word replaced by one underscore; entries are applied in array order.
        for (int i = 0; i < chars.length; i ++)
            if (file.indexOf(chars[i]) >= 0)
                file = stringReplace(file, chars[i], "_");
        return file;
    }
    
  //Replaces every occurrence of StrFind with StrReplace
  private static String stringReplace(String StrSRC, String StrFind, String StrReplace) {
    String result = StrSRC;
    // Null and empty input come back unchanged.
    if (result != null && result.length() > 0 ) {
      int pos = 0;
      while (true) {
        pos = result.indexOf(StrFind, pos);
        if (pos == -1) return result;
        result = result.substring(0, pos) +
          StrReplace +
          result.substring(pos + StrFind.length());
        // The search restarts after the inserted text, so a replacement that contains StrFind is
        // not scanned again. For example, replacing "." with "_" in "a.b.c" matches at positions 1
        // and then 3, giving "a_b_c".
        pos = pos + StrReplace.length();
      } //while
    } //if
    return result;
  }

  public void startApp() {
    display.setCurrent(form);
  }

  public void pauseApp() {}

  public void destroyApp(boolean unconditional) {}

  private void quitApp() {
    destroyApp(false);
    notifyDestroyed();
  }
  public void commandAction(Command c, Displayable d) {
    if (c == cmdExp) {
      formexp.setCommandListener(this);
      display.setCurrent(formexp);
    } else if (c == cmdImp) restore();
      else if (c == cmdAbout) {
      Alert al = new Alert("About");
      al.setTimeout(Alert.FOREVER);
      al.setString("RMSsaver\r\n(c) sample author, http://author.example, 2008-2009");
      // Like the exception alerts, the about alert returns to the export form, not the main form,
      // when dismissed.
      display.setCurrent(al, formexp);
    } else if (c == cmdExit) quitApp();

    // Ok is acted on only when it comes from the export form, the one form that carries it.
    if (c == cmdOk) {
      if (d == formexp) {
        store();
      }
    } else if (c == cmdCancel) {
      form.setCommandListener(this);
      display.setCurrent(form);
    }
  }
  
  private void store() {
try {
    // Any file already at the path is deleted and recreated, so the backup always starts empty.
    FileConnection fc = (FileConnection) Connector.open("file://" + path.getString(), Connector.READ_WRITE);
    if (fc.exists()) fc.delete();
    fc.create();
    DataOutputStream dos;
    dos = fc.openDataOutputStream();

    dos.writeInt(DW_MARK);
    // indata[i] is paired with sl[i] below, so the stores must still be listed in the same order
    // and number as when the choice group was built.
    indata = new boolean[records.size()];

    records.getSelectedFlags(indata);

                                    String[] sl;
                                    RecordStore rs;
    sl = RecordStore.listRecordStores();
    if (sl != null) {
      // only the marked stores are written
      int selected = 0;
      for (int i = 0; i < indata.length; i ++) {
        if (indata[i]) selected ++;
      }
      // The count written is the number of selected entries, which matches the number of store
      // blocks that restore() reads.
      dos.writeInt(selected);
      for (int i = 0; i < indata.length; i ++) {
        rs = RecordStore.openRecordStore(sl[i], false);
        if (indata[i]) {
          dos.writeUTF(rs.getName());
          // Every ID from 1 up to the next record ID is written, with '+', a length and the bytes
          // for a readable record, and '-' alone where getRecordSize or getRecord failed. Gaps
          // left by deleted records are kept this way: a next ID of 4 with record 2 deleted writes
          // the entries 1+, 2-, 3+.
          int id = rs.getNextRecordID();
          dos.writeInt(id);
          for (int j = 1; j < id; j ++) {
            try {
              byte rec[] = new byte[rs.getRecordSize(j)];
              rs.getRecord(j, rec, 0);
              dos.writeInt(j);
              dos.writeChar('+');
              dos.writeInt(rec.length);
              dos.write(rec);
              rec = null;
            } catch (Exception ex) {
              // missing record
              dos.writeInt(j);
              dos.writeChar('-');
            }
          }
        }
        rs.closeRecordStore();
      }
    } else dos.writeInt(0);
    
    dos.close();
    fc.close();
    quitApp();
} catch (Exception ex) {
    Alert al = new Alert("Exception:");
    al.setTimeout(Alert.FOREVER);
    al.setString(ex.getMessage());
    display.setCurrent(al, formexp);
  }    

  }

  private void restore() {
	try {
	    FileConnection fc = (FileConnection) Connector.open("file://" + path.getString(), Connector.READ);
	    DataInputStream dis = fc.openDataInputStream();
	    String storeName;
	    RecordStore rs;
      int count, next;
      boolean active;
	    // A file whose first int is not DW_MARK restores nothing, yet the stream and the file are
	    // still closed and the MIDlet quits.
	    if (dis.readInt() == DW_MARK) {
			    count = dis.readInt();
			    for (int i = 0; i < count; i ++) {
          storeName = dis.readUTF();
          try {
			      // The store is deleted first so the recreated one starts empty and hands out IDs
			      // from 1; a failure here, such as the store not existing, is ignored.
			      RecordStore.deleteRecordStore(storeName);
          } catch (Exception ex) {}
			      rs = RecordStore.openRecordStore(storeName, true);
					  next = dis.readInt();
			      for (int j = 1; j < next; j ++) {
              // The stored ID is skipped, since the entries come in order from 1, as store()
              // writes them.
              dis.readInt(); // original record id
              active =  (dis.readChar() == '+');
              // A placeholder record is added for each entry and then filled, or deleted for a '-'
              // entry, so each record gets back its old ID. For example, the entries 1+, 2-, 3+
              // leave records 1 and 3 holding data and ID 2 unused. A '-' entry has no length, so
              // the length is read only for '+'.
              int trueid = rs.addRecord(null, 0, 0);
              if (active) {
			          byte rec[] = new byte[dis.readInt()];
				        dis.readFully(rec);
				        rs.setRecord(trueid, rec, 0, rec.length);
			        } else {
			          rs.deleteRecord(trueid);
			        }
				    }
			      rs.closeRecordStore();
			    }
		  }
		  dis.close();
		  fc.close();

	    quitApp();
	} catch (Exception ex) {
	    Alert al = new Alert("Exception:");
      al.setTimeout(Alert.FOREVER);
	    al.setString(ex.getMessage());
	    display.setCurrent(al, formexp);
	  }
  }

}
