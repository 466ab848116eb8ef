/*
 * Starts the app through RcsStart.boot and checks what the start produced once the awaited status
 * 1 arrives. The first test reads the arguments recorded for the native login and the status
 * sequence, both as RcsStart saw it and as broadcast under com.hihonor.rcs.loginstatus. The second
 * plants a file through the boot hook and checks that the start deleted it and stored the
 * clear-data flag. The third parses the certificate handed to the native configuration and
 * verifies it with its own public key.
 */
package com.hihonor.rcs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.hihonor.rcs.FreshProcessRunner;
import com.hihonor.rcs.RcsStart;
import com.hihonor.rcs.login.LoginApi;
import com.hihonor.sci.SciLoginUserInfo;
import com.hihonor.sci.SciStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/**
 * The start, the data an earlier installation left, and the TLS certificate the start hands to
 * the native stack, each in a process of its own, as a phone starts the app.
 */
@RunWith(FreshProcessRunner.class)
public class RcsServiceStartTest {
    @Test
    public void bootStartsTheServiceWhichLogsInWithTheSimAndBroadcastsTheStatus() {
        RcsStart.Boot boot = RcsStart.boot();
        boot.awaitStatus(1, 60);

        // The first argument of the last recorded native login is the user info; its user name
        // must be the SIM's IMSI.
        SciLoginUserInfo user = (SciLoginUserInfo) SciStandIn.lastCall("SciLogin.loginNative").args[0];
        assertEquals(RcsStart.IMSI, user.userName);
        // The network provisions the SIM's number as the user's own.
        assertEquals(RcsStart.MSISDN, LoginApi.getMsisdnFromDm());
        // Status 3 comes before 1, and the broadcasts carry the same two values in the same order.
        assertEquals(Arrays.asList(3, 1), boot.statuses());
        List<Integer> toScreens = new ArrayList<>();
        for (Intent intent : Shadows.shadowOf(boot.app).getBroadcastIntents()) {
            if ("com.hihonor.rcs.loginstatus".equals(intent.getAction())) {
                // -1 stands out if the extra is missing.
                toScreens.add(intent.getIntExtra("new_status", -1));
            }
        }
        assertEquals(Arrays.asList(3, 1), toScreens);
    }

    @Test
    public void theFirstStartClearsWhatAnEarlierInstallationLeft() throws Exception {
        // A one-element array lets the hook store the file for the checks after boot.
        File[] leftover = new File[1];
        RcsStart.Boot boot = RcsStart.boot(app -> {
            leftover[0] = new File(app.getFilesDir(), "leftover");
            try {
                // createNewFile returns true only when the file did not exist, so the file is
                // known to be new.
                assertTrue(leftover[0].createNewFile());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        boot.awaitStatus(1, 60);

        assertFalse(leftover[0].exists());
        // The read defaults to true, so this passes only if the start wrote false.
        assertFalse(boot.app.getSharedPreferences("setting_config", Context.MODE_PRIVATE)
                .getBoolean("key_clear_data", true));
    }

    @Test
    public void startHandsTheSelfSignedCertificateToTheNativeStack() throws Exception {
        RcsStart.boot().awaitStatus(1, 60);

        List<SciStandIn.Call> certs = SciStandIn.calls("SciCfg.setCertContentNative");
        // Exactly one certificate is set during the start.
        assertEquals(1, certs.size());
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(((String) certs.get(0).args[0]).getBytes(StandardCharsets.US_ASCII)));
        // Verifying with its own public key passes only for a self-signed certificate.
        cert.verify(cert.getPublicKey());
        // The second argument carries the private key in PEM form.
        assertTrue(((String) certs.get(0).args[1]).contains("RSA PRIVATE KEY"));
    }
}
