/*
 * Names a disk-cache entry by the decimal hash code of the image URI. For file URIs, the file's
 * last-modified time is added to the key first, so rewriting the file changes the name.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

import com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme;

import java.io.File;

/**
 * The app's own disk-cache naming (not part of Universal Image Loader): like
 * HashCodeFileNameGenerator, but a local file's name also depends on the time the file was last
 * changed, so a picture replaced under the same path is not served from the old cache entry.
 */
public class FileNameLastModifiedCenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        String key = imageUri;
        if (Scheme.ofUri(imageUri) == Scheme.FILE) {
            key += "#" + new File(Scheme.FILE.crop(imageUri)).lastModified();
        }
        return String.valueOf(key.hashCode());
    }
}
