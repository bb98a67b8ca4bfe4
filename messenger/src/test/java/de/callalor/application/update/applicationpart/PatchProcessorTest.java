/*
 * Builds a patch jar that has a manifest and a diff entry but no signature, then runs
 * PatchProcessor on it. The processor must refuse the patch, leave the home folder unchanged and
 * remove the jar.
 */
package de.callalor.application.update.applicationpart;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchProcessorTest {

    @TempDir
    Path home;

    @Test
    void unsignedPatchIsNotApplied() throws Exception {
        final File updateFolder = home.resolve("update").toFile();
        updateFolder.mkdirs();
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(updateFolder, "patch.jar")), manifest)) {
            jar.putNextEntry(new JarEntry("META-INF/diff"));
            // The tab-separated diff line asks to add lib/evil.jar, and the jar carries that file
            // under dist/.
            jar.write("ADD\tFILE\tlib/evil.jar\n".getBytes());
            jar.putNextEntry(new JarEntry("dist/lib/evil.jar"));
            jar.write(1);
        }

        final boolean applied = new PatchProcessor(updateFolder, "patch.jar", List.of(), "CALLALOR_XP", "3.7.0",
                "3.7.0", "3.7.0", Map.of()).execute();

        assertFalse(applied);
        // The listed file must not appear under the home folder, which is the parent of the update
        // folder.
        assertFalse(Files.exists(home.resolve("lib/evil.jar")));
        assertFalse(new File(updateFolder, "patch.jar").exists());
    }
}
