package com.hihonor.rcs.uplog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.IMonitor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.rcs.FreshProcessRunner;
import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.log.LogApi;
import com.hihonor.rcs.radar.RadarUtil;
import com.hihonor.rcs.upgrade.UpgradeApi;
import com.hihonor.rcs.upgrade.UpgradeInfo;
import com.hihonor.sci.SciStandIn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Log upload, upgrade check and radar reports in the started app, each in a process of its
 * own.
 */
@RunWith(FreshProcessRunner.class)
public class LogsUpgradeRadarTest {
    @Test
    public void theLogFilesAreZippedAndUploadedToTheUrlTheServerAskedFor() throws IOException {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);
        // Recording starts before the request, so events.get(0) is the UPLOAD_REQUEST and
        // events.get(1) the UPLOAD_RESULT.
        List<Intent> events = RcsStart.record(boot.app, "com.hihonor.rcs.log.UPLOAD_REQUEST",
                "com.hihonor.rcs.log.UPLOAD_RESULT");
        // The start gave the SDK its log folder; the library writes its running log in its work path.
        assertTrue(new File(UpLogApi.getCurrentLogPath()).isDirectory());
        assertTrue(new File(UpLogApi.getLogPathInWorkPath(), "hrcs.log").isFile());

        SciStandIn.requestLogUpload("https://logs.example.org/upload");
        RcsStart.runFor(1);
        assertEquals("com.hihonor.rcs.log.UPLOAD_REQUEST", events.get(0).getAction());
        LogApi.uploadLog(1024 * 1024);
        RcsStart.runFor(1);

        assertEquals("https://logs.example.org/upload", SciStandIn.lastCall("SciUplog.uploadNative").args[0]);
        File[] uploads = SciStandIn.logUploads().listFiles();
        assertEquals(1, uploads.length);
        // The archive is made in the log folder.
        assertEquals("log.zip", uploads[0].getName());
        try (ZipFile zip = new ZipFile(uploads[0])) {
            boolean found = false;
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                // An entry whose name contains hrcs shows that the library's running log went into
                // the archive.
                found |= entry.getName().contains("hrcs");
            }
            assertTrue(found);
        }
        assertEquals(UpLogApi.RESULT_SUCCESS, events.get(1).getIntExtra("upload_result", -1));
    }

    @Test
    public void aNewVersionOnTheUpgradeServerIsAnnounced() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);
        List<Intent> events = RcsStart.record(boot.app, UpgradeApi.EVENT_UPGRADE_NEW_VERSION,
                UpgradeApi.EVENT_UPGRADE_CHECK_RESULT);
        SciStandIn.publishUpgrade("2.0.0", "https://upgrade.example.org/rcs.apk", "0123", "", "", true, "fixes");

        // checkNewVersion answers RESULT_OK at once, and its events are only recorded after
        // runFor(1).
        assertEquals(UpgradeApi.RESULT_OK, UpgradeApi.checkNewVersion());
        RcsStart.runFor(1);

        UpgradeInfo info = (UpgradeInfo) events.get(0).getSerializableExtra(UpgradeApi.PARAM_UPGRADE_INFO);
        assertEquals("2.0.0", info.getNewVersion());
        assertEquals("https://upgrade.example.org/rcs.apk", info.getUrlStr());
        assertEquals(UpgradeApi.STATUS_FORCED_UPDATE, info.getForceUpgradeFlag());
        assertEquals(UpgradeApi.CHECK_RESULT_NO_NEW_VERSION,
                events.get(1).getIntExtra(UpgradeApi.PARAM_UPGRADE_CHECK_RESULT, -1));
    }

    @Test
    public void aDnsErrorIsReportedToTheRadar() {
        // The login fails on a DNS error while the network is up: the app reports it to the radar.
        RcsStart.Boot boot = RcsStart.boot(app -> SciStandIn.rejectNextLogin(46, 0, 0));
        // The rejected login leaves the boot at status 2, and runFor(1) then lets the radar report
        // be sent.
        boot.awaitStatus(2, 60);
        RcsStart.runFor(1);

        List<IMonitor.EventStream> sent = IMonitor.sentEvents();
        // Exactly one event goes out: EVENT_SERVER_NO_RESPONSE with error type 2 and the reason
        // "DNS query error".
        assertEquals(1, sent.size());
        assertEquals(RadarUtil.EVENTID.EVENT_SERVER_NO_RESPONSE, sent.get(0).getEventId());
        assertEquals(2, sent.get(0).getParam(RadarUtil.PARAMETER.E907001003_ERRORTYPE_INT));
        assertEquals("DNS query error", sent.get(0).getParam(RadarUtil.PARAMETER.E907001003_FAILED_REASON_VARCHAR));
    }
}
