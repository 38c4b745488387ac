package com.nostra13.universalimageloader.cache.disc.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.nostra13.universalimageloader.utils.WinUtils;

import java.io.File;

import org.junit.Test;

/** A picture file replaced under the same path gets a new disk-cache name; urls keep theirs. */
public class FileNameLastModifiedCeneratorTest {

    @Test
    public void localFileNameFollowsItsChangeTime() throws Exception {
        File f = File.createTempFile("billboard", ".jpg");
        f.deleteOnExit();
        String uri = WinUtils.getFileUri(f.getAbsolutePath());
        assertEquals("file://" + f.getAbsolutePath(), uri);
        assertEquals("http://h/a.jpg", WinUtils.getFileUri("http://h/a.jpg"));

        FileNameLastModifiedCenerator gen = new FileNameLastModifiedCenerator();
        String before = gen.generate(uri);
        assertEquals(before, gen.generate(uri));
        // Moving the modification time back 60000 ms changes nothing but what the generator can
        // read from the file, so a different name shows that the time is part of it.
        f.setLastModified(f.lastModified() - 60000);
        assertNotEquals(before, gen.generate(uri));
        assertEquals(gen.generate("http://h/a.jpg"), gen.generate("http://h/a.jpg"));
    }
}
