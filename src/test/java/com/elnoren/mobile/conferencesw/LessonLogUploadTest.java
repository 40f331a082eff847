/*
 * Checks the upload of the lesson's logs. dumpAudio collects this account's log files and the
 * audio dumps into a zip in the external files folder and sends the zip to the backend. The test
 * then follows the app's log lines to learn the server's answer. A zip leaves the folder after a
 * success, stays after a refusal, and on a failed request only the new zip is dropped.
 */
package com.elnoren.mobile.conferencesw;

import static com.elnoren.mobile.conferencesw.LessonHarness.TEACHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LessonLogUploadTest {
    private LessonHarness lesson;
    /**
     * The external files folder holds the log folders, the pcm dumps and any zip that has not been
     * uploaded yet.
     */
    private File files;

    @Before
    public void setUp() throws Exception {
        lesson = new LessonHarness();
        lesson.open(TEACHER, LessonHarness.AGORA);
        files = lesson.app.getExternalFilesDir("");
    }

    @After
    public void tearDown() {
        lesson.close();
    }

    /** The zips of logs waiting in the files folder. */
    private int zips() {
        return files.list((dir, name) -> name.endsWith(".zip")).length;
    }

    /** Uploads the logs and waits until the app has the server's answer (the dump takes two seconds first). */
    private void upload(String answer) {
        lesson.manager().dumpAudio();
        BooleanSupplier logged = () -> ShadowLog.getLogsForTag("AgroManager").stream().anyMatch(log -> log.msg.equals(answer));
        // A single until can give up before the upload's answer is logged, so the wait is retried
        // up to three times.
        for (int i = 0; i < 3 && !logged.getAsBoolean(); i++) {
            lesson.until(logged);
        }
    }

    @Test
    public void theLogsOfThisUserAndTheAudioDumpsGoToTheServer() throws Exception {
        // The log of account 20009 must stay out of the zip, because only the signed-in account's
        // logs are sent.
        Files.write(new File(files, "log/agora/20009_rtc.log").toPath(), "another account".getBytes());
        Files.write(new File(files, "mic.pcm").toPath(), "pcm".getBytes());
        upload("uploadLog.success..");

        BackendServer.UploadedFile log = lesson.server.uploadedLogs.get(0);
        assertEquals(TEACHER, log.puid);
        // The type "5" also appears in the uploaded file's name, between the puid and "logs".
        assertEquals("5", log.type);
        assertTrue(log.fileName.contains("_20001_5_logs_"));
        Set<String> entries = new HashSet<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(log.content))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("20001_rtc.log", "20001_rtm.log", "mic.pcm")), entries);
        assertEquals(0, zips());
    }

    @Test
    public void aRefusedUploadKeepsItsZipAndAFailedOneDropsIt() {
        lesson.server.route("/upload/log", params -> "{\"result\":0,\"errorMsg\":\"storage full\"}");
        // A refusal with result 0 logs the server's errorMsg and leaves the zip in the folder for
        // a later try.
        upload("uploadLog = storage full");
        assertEquals(1, zips());

        lesson.server.route("/upload/log", params -> {
            throw new IllegalStateException("server error");
        });
        // The refused zip is remembered, so the next check can prove that the failed upload
        // dropped only its own new zip.
        File kept = files.listFiles((dir, name) -> name.endsWith(".zip"))[0];
        upload("uploadLog.isError..");
        assertEquals(1, zips());
        assertTrue(kept.exists());
    }
}
