package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MIDlet that opens a start page in the device web browser.
 */
public class MyWap
    extends MIDlet
    implements CommandListener {

    // constants
    private static final String VERSION = "1.1";

    // store fields
    private RecordStore recordStore = null;

    // other fields
    private String url = "http://my.getjar.com/site/MobileWebApp/?softID=25587";
    private String userID;
    private boolean started;
    private Command open = new Command("Open", Command.OK, 0);
    private Command exit = new Command("Exit", Command.EXIT, 0);


    /**
     * Launches the start page in the device web browser on the first call,
     * closes the application on later calls.
     */
    public void startApp() {
        // The flag is set only once, so any later startApp call, such as on resume after a pause,
        // closes the application instead of launching again.
        if(!started){
            started = true;
            try {
                // If the store cannot be opened, recordStore stays null; every later store call
                // then throws inside its own catch, so the user ID is still generated but nothing
                // is saved.
                recordStore = RecordStore.openRecordStore("Bookmark", true);
            } catch (Exception e) {}

          // This must run before launchBrowser. On the first run it adds records 1 to 3, and the
          // launch URL reads them.
          readUserID();
          launchBrowser();
          Form f = new Form("Bookmark");
          f.addCommand(open);
          f.addCommand(exit);
          f.setCommandListener(this);
          Display.getDisplay(this).setCurrent(f);
        } else {
          closeApp();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Closes the application.
     */
    public void closeApp() {
        if (isFirstLaunch()) {
            deleteFirstLaunchStore();
        }
        notifyDestroyed();
    }

    /*
     * Launches browser and passes the start page URL to it.
     */
    public void launchBrowser() {
        int launchCount = getLaunchCount();
        launchCount++;
        try {
            storeLaunchCount(launchCount); // increment launch store field
            // isFirstLaunch is read here before closeApp deletes record 1, so only the first run
            // sends firstRun=1. timeFromInstall is in seconds: for example, an install at
            // 1000000000 and a current time of 1000086400 give 86400.
            boolean request = platformRequest(url + "&firstRun="
                                              + (isFirstLaunch() ? "1" : "0")
                                              + "&userID=" + userID
                                              + "&timeFromInstall="
                                              + ((System.currentTimeMillis() /
                    1000) -
                    getInstallTime())
                                              + "&launchCount=" + launchCount
                                              + "&version=" + VERSION
                                              + "&platform=1");
            // In MIDP, true means the MIDlet must exit before the browser can load the page.
            if (request) {
                // we can close application on success
                closeApp();
                return;
            } else {
                // short delay before checking the platform
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                String platform = System.getProperty("microedition.platform").
                    toLowerCase();
                // On these platforms the application closes even though the request returned
                // false. Elsewhere it returns, and startApp shows the form.
                if ( (platform.indexOf("nokia") != -1) ||
                     (platform.indexOf("sonyericsson") != -1) ||
                                                          (platform.indexOf(
                                                              "rim") != -1)) {
                    closeApp();
                }
            }
        } catch (Exception e) {
            // revert up launch store counter if error
            storeLaunchCount(launchCount - 1);
            // simply close application
            notifyDestroyed();
        }
    }

    /**
     * Processes menu commands.
     *
     * @param command command
     * @param displayable current displayable
     */
    public void commandAction(Command command, Displayable displayable) {
      if (command == open) {
        launchBrowser();
        closeApp();
      } else
      if (command == exit) {
        closeApp();
      }
    }

    /**
     * Reads user identifier from the store. If its not exists then it will
     * be generated.
     */
    private void readUserID() {
        try {
            // Records are added in the order 1 first-launch flag, 2 install time, 3 user ID, and
            // their IDs follow from that order. A missing record 3 is treated as a first run.
            byte[] b = recordStore.getRecord(3);
            userID = new String(b, 0, b.length);
        } catch (Exception e) {
            // store first launch parameters
            storeFirstLaunch();
            // store install time
            storeInstallTime();
            // generate user identifier
            try {
                userID = generateUserID();
                byte[] b = userID.getBytes();
                recordStore.addRecord(b, 0, b.length);
            } catch (Exception ex) {}
        }
    }

    /**
     * Generates a user identifier based on the current time stamp and a
     * random integer.
     * @return User identifier.
     */
    private String generateUserID() {
        long timeStamp = System.currentTimeMillis() / 1000;
        Random random = new Random(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(timeStamp));
        // The ID has no separator. For example, seconds 1234567890 and random 42 give
        // "123456789042".
        sb.append(String.valueOf(Math.abs(random.nextInt())));
        return sb.toString();
    }

    private void storeFirstLaunch() {
        // write info about first application launch - '1' for true
        try {
            byte[] b = "1".getBytes();
            recordStore.addRecord(b, 0, b.length);
        } catch (Exception e) {}
    }

    private boolean isFirstLaunch() {
        try {
            byte[] b = recordStore.getRecord(1);
            // Record 1 exists only until the first closeApp deletes it. RMS does not reuse record
            // IDs, so later reads throw and return false.
            return b.length > 0;
        } catch (Exception e) {
            // dont panic if error occured
            return false;
        }
    }

    private void deleteFirstLaunchStore() {
        try {
            recordStore.deleteRecord(1);
        } catch (Exception e) {
        }
    }

    private void storeInstallTime() {
        // write install time
        try {
            byte[] b = String.valueOf(System.currentTimeMillis() / 1000).
                getBytes();
            recordStore.addRecord(b, 0, b.length);
        } catch (Exception e) {}
    }

    private int getInstallTime() {
        try {
            byte[] b = recordStore.getRecord(2);
            try {
                // sorry UTF-8 (only ASCII chars in install timestamp)
                return Integer.parseInt(new String(b, 0, b.length));
            } catch (Exception e) {}
        } catch (Exception e) {}
        // A missing or unparsable record gives 0, and timeFromInstall then equals the full current
        // time in seconds.
        return 0;
    }

    private void storeLaunchCount(int counter) {
        byte[] b = String.valueOf(counter).getBytes();
        // store launch count in the record store
        try {
            // The set fails while record 4 is missing. The added record takes the store's next ID,
            // which is 4 only when records 1 to 3 were added before it.
            recordStore.setRecord(4, b, 0, b.length);
        } catch (Exception ex) {
            // cannot change record - lets create the new one
            try {
                recordStore.addRecord(b, 0, b.length);
            } catch (Exception eex) {}
        }
    }

    private int getLaunchCount() {
        try {
            byte[] b = recordStore.getRecord(4);
            try {
                // sorry UTF-8 (only ASCII chars in launch counter)
                return Integer.parseInt(new String(b, 0, b.length));
            } catch (Exception e) {}
        } catch (Exception e) {}
        // A missing or unparsable count returns 0, so the first launch stores 1.
        return 0;
    }
}
