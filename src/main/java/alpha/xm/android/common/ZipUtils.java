/*
 * Extracts a zip archive into a folder by reading its entries in order and writing each file's
 * bytes out, logging each file once it is written.
 */
package alpha.xm.android.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Unpacks the project's config archive.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ZipUtils {

    @Bean
    AlphaLogger logger;

    /**
     * Writes every entry of the archive under location, making its folders; files already there
     * are replaced.
     */
    public void unzip(File zipFile, String location) throws IOException {
        File root = new File(location);
        // The target folder is created first, with any missing parents; a folder that already
        // exists is left as it is.
        root.mkdirs();
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names may contain subfolders, which are resolved relative to root.
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file without a separate entry for its
                // folder.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so each file gets only its own bytes.
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Each output is closed even when writing fails; the archive is closed in the
                    // outer finally, and an IOException still reaches the caller.
                    out.close();
                }
                logger.d("ZipUtils: unzipped " + entry.getName());
            }
        } finally {
            zip.close();
        }
    }
}
