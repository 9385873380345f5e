/*
 * Throws an exception on a bare thread that nothing catches, then polls the report directory until
 * some file there holds that message. The waitFor call is itself the assertion: if no matching
 * report ever turns up, the test fails.
 */
package ru.garsalin.parkpatriot;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * An uncaught exception on a worker thread goes to the crash-report collector, which
 * stubs/server.py stands in for and which keeps each report as a file.
 */
public class CrashReportTest extends AppTestCase {

    @Test
    public void uncaughtExceptionOnWorkerThreadIsReported() throws Exception {
        // System.nanoTime makes the message unique to this run, so a report left behind by an
        // earlier run cannot satisfy the search.
        final String message = "worker failed " + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        worker.start();
        worker.join();
        File reports = new File("target/acra-reports");
        waitFor(() -> {
            File[] files = reports.listFiles();
            // listFiles gives null while the directory does not exist yet, and that counts as not
            // yet reported.
            if (files == null)
                return false;
            for (File file : files) {
                try {
                    if (new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(message))
                        return true;
                } catch (java.io.IOException e) {
                    // A file that cannot be read ends this round as not found, and the next poll
                    // tries again.
                    return false;
                }
            }
            return false;
        });
    }
}
