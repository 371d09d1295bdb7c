/*
 * Turns a push message bundle into a display title. buildMessage reads the "msg" text and pulls a
 * device ID out of it. It looks up that device's system name in the local database and returns the
 * name followed by the message with the ID removed. deviceId and systemName are set only by
 * buildMessage, so their getters return null until it has run.
 */
package com.velvalia.main;

import android.content.Context;
import android.os.Bundle;

import com.lorsatec.sdk.database.DatabaseHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationParser {
    private Bundle extras = null;
    private Context context = null;
    private String deviceId = null;
    private String systemName = null;

    public NotificationParser(Context context, Bundle extras) {
        this.extras = extras;
        this.context = context;

    }

    public String buildMessage() {
        String message = extras.getString("msg","no message");
        deviceId = extractDeviceId(message);

        DatabaseHelper db = new DatabaseHelper(context);
        try {
            systemName = db.querySystemName(deviceId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        db.close();

        // No title is produced when the lookup gave no name for the device.
        if (systemName == null) {
            return null;
        }

        // The ID is used as a regex, but it holds only letters, digits and hyphens, which match
        // themselves. For example, name "Hall" and message "ABCD-123456-EFGHI motion" give "Hall -
        // motion".
        message = message.replaceAll(deviceId, "");
        String title = systemName + " - " + message;
        return title;
    }

    public String getDeviceId() { return deviceId; }

    public String getSystemName() {
        return systemName;
    }

    public long getSentTime() {
        // A bundle without "google.sent_time" yields the default -1, which is reported as 0.
        Long sentTime = extras.getLong("google.sent_time", -1);
        if (sentTime == -1) return 0;
        return sentTime;
    }

    public String extractDeviceId(String str) {
        // 17 is the length of any match of the pattern: 4 + 1 + 6 + 1 + 5. So the substring taken
        // from the match start is exactly the matched ID.
        if (str == null || str.length() < 17) return null;

        String deviceIdPattern = "[a-zA-Z]{4}-[0-9]{6}-[a-zA-Z]{5}";
        Pattern pattern = Pattern.compile(deviceIdPattern);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            String deviceId = str.substring(matcher.start(), matcher.start() + 17);
            return deviceId;
        }
        else return null;
    }
}
