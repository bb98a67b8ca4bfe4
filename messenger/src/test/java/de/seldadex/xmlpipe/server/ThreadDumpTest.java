package de.seldadex.xmlpipe.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.seldadex.xmlpipe.ToolProcess;

class ThreadDumpTest
{
    /**
     * ThreadDump, run as an operator runs it (own JVM, messenger's working folder, DATABASE_*), finds
     * the lifecycle port in the messenger's database, and the messenger writes its thread dump.
     */
    @Test
    void threadDumpMakesTheMessengerWriteItsThreadDump() throws Exception
    {
        TestMessenger.get();
        PrintStream out = System.out;
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream()
        {
            @Override
            public synchronized void write(int b)
            {
                written.write(b);
                out.write(b);
            }
        }, true));
        try
        {
            Process tool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), ThreadDump.class.getName()).inheritIO().start();
            assertEquals(0, tool.waitFor());
            for (int i = 0; i < 100 && !written.toString().contains("\"LifeCycleService\""); i++)
            {
                Thread.sleep(100);
            }
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(written.toString().contains("Full thread dump"));
        assertTrue(written.toString().contains("\"LifeCycleService\""));
    }

    /** Without DATABASE_URL ThreadDump cannot read its configuration, and its exit status tells so. */
    @Test
    void threadDumpWithoutDatabaseSettingsEndsWithStatusOne(@TempDir Path workDir) throws Exception
    {
        assertEquals(1, ToolProcess.run(workDir, Map.of(), ThreadDump.class).exitCode());
    }
}
