package com.jalralin.instashot.service;

import android.app.IntentService;
import android.content.Intent;

import app.util.CrashReporter;
import app.util3.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends a crash log written by the app (extra "logFilePath") to the report server in the
 * background, then deletes it. "isNativeCrash" marks logs of a native crash.
 */
public class LogService extends IntentService {

    public LogService() {
        super("LogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra("logFilePath");
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        CrashReporter.uploadReport(this, bytes, intent.getBooleanExtra("isNativeCrash", false));
        FileUtils.deleteFile(path);
    }
}
