/* STAND-IN for the outside crash-report SDK: records logs and exceptions with the uid and version given. */
package sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ICrashReporter {
    public static volatile String uid = "", version = "";
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    public static void setReportUid(String reportUid) { uid = reportUid; }

    public static void setReportVersion(String reportVersion) { version = reportVersion; }

    public static void reportLog(String log) { reports.add(uid + "@" + version + " log: " + log); }

    public static void reportException(String type, String content, String stack) {
        reports.add(uid + "@" + version + " " + type + ": " + content + "\n" + stack);
    }
}
