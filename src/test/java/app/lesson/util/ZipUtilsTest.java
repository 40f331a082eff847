package app.lesson.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    private List<String> entries(String zipPath) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName() + (entry.isDirectory() ? "" : "=" + entry.getSize()));
            }
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void eachCallAddsToTheSameZipAndKeepsWhatIsThere() throws IOException {
        String zip = new File(folder.getRoot(), "logs.zip").getPath();
        assertEquals(zip, ZipUtils.addToZip(file("a/1_rtc.log", "rtc").getPath(), zip, null));
        assertEquals(zip, ZipUtils.addToZip(file("b.pcm", "pcm!").getPath(), zip, null));
        file("log/x.txt", "x");
        file("log/sub/y.txt", "yy");
        assertEquals(zip, ZipUtils.addToZip(new File(folder.getRoot(), "log").getPath(), zip, "cache"));
        assertEquals(zip, ZipUtils.addToZip(file("b.pcm", "pcm2!").getPath(), zip, ""));

        assertEquals("[1_rtc.log=3, b.pcm=5, cache/log/, cache/log/sub/, cache/log/sub/y.txt=2, cache/log/x.txt=1]",
                entries(zip).toString());
    }

    @Test
    public void aMissingSourceGivesNullAndNoZip() {
        File zip = new File(folder.getRoot(), "none.zip");
        assertNull(ZipUtils.addToZip(new File(folder.getRoot(), "missing").getPath(), zip.getPath(), null));
        assertEquals(false, zip.exists());
    }
}
