/*
 * Extracts one file from a zip archive by walking its entries and copying the bytes of the first
 * non-directory entry to a given path.
 */
package com.valdaria.localism.util;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    /**
     * Writes the first file entry of the zip to outFilePath (the data package holds one file).
     */
    public static void upZip(String zipFilePath, String outFilePath) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Directory entries are skipped, and any later file entries are ignored because
                // the method returns after the first copy. An archive with no file entry writes
                // nothing and returns normally.
                if (!entry.isDirectory()) {
                    try (FileOutputStream out = new FileOutputStream(outFilePath)) {
                        // ZipInputStream reads only to the end of the current entry.
                        IOUtils.copy(zin, out);
                    }
                    return;
                }
            }
        }
    }
}
