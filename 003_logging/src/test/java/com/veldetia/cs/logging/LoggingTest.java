/*
 * Tests RotatingFileHandler, DefaultFormatter, LogConfigurator and TraceTokenizer. Most tests pass
 * properties text to LogManager.readConfiguration and then build the handler with no arguments, so
 * it reads dir, prefix, postfix, count, size, naming, append, cleanup, age and formatter from keys
 * under its class name. readConfiguration replaces the whole global configuration, so each test
 * states everything it needs, writes into a fresh temporary directory and reads the files back.
 */
package com.veldetia.cs.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import org.junit.Test;

public class LoggingTest {

    /**
     * Files are sorted by name, and these names sort in creation order, so files[0] is the older
     * file.
     */
    private static File[] logFiles(File dir) {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        return files;
    }

    @Test
    public void configuredHandlerWritesAndRotatesByCount() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        String p = "com.veldetia.cs.logging.RotatingFileHandler.";
        // count=2 rotates after two records: records 0 and 1 go to the first file and record 2 to
        // a second one.
        String config = p + "dir=" + dir.getAbsolutePath() + "\n" + p + "prefix=app\n" + p + "postfix=log\n"
                + p + "count=2\n" + p + "naming=LOG_DATE_SEQ\n" + p + "formatter=com.veldetia.cs.logging.DefaultFormatter\n";
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes()));
        RotatingFileHandler handler = new RotatingFileHandler();
        for (int i = 0; i < 3; i++) {
            handler.publish(new LogRecord(Level.INFO, "message " + i));
        }
        handler.close();
        File[] files = logFiles(dir);
        assertEquals(2, files.length);
        assertTrue(files[0].getName().startsWith("app"));
        String first = new String(Files.readAllBytes(files[0].toPath()));
        assertTrue(first, first.contains("message 0") && first.contains("message 1"));
        assertTrue(new String(Files.readAllBytes(files[1].toPath())).contains("message 2"));
    }

    @Test
    public void appendRestartKeepsLineCount() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        String p = "com.veldetia.cs.logging.RotatingFileHandler.";
        // With append=true the second run continues the existing file. Run 0 writes 2 lines; run 1
        // adds a third, reaching count=3 and rotating, then writes 1 line to a new file. That
        // gives 3 lines and 1 line.
        String config = p + "dir=" + dir.getAbsolutePath() + "\n" + p + "prefix=app\n" + p + "count=3\n"
                + p + "naming=LOG_DATE_SEQ\n" + p + "append=true\n";
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes()));
        for (int run = 0; run < 2; run++) {
            RotatingFileHandler handler = new RotatingFileHandler();
            handler.publish(new LogRecord(Level.INFO, "first " + run));
            handler.publish(new LogRecord(Level.INFO, "second " + run));
            handler.close();
        }
        File[] files = logFiles(dir);
        assertEquals(2, files.length);
        assertEquals(3, Files.readAllLines(files[0].toPath()).size());
        assertEquals(1, Files.readAllLines(files[1].toPath()).size());
    }

    @Test
    public void rotatesBySizeAndCleansUpOldFiles() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        // An old file that matches the prefix and name pattern must be deleted by cleanup=1.
        // app.txt does not match, so it must still exist, and its delete returning true shows
        // that.
        File old = new File(dir, "app_20000101_0.log");
        assertTrue(old.createNewFile());
        File shortName = new File(dir, "app.txt");
        assertTrue(shortName.createNewFile());
        String p = "com.veldetia.cs.logging.RotatingFileHandler.";
        String config = p + "dir=" + dir.getAbsolutePath() + "\n" + p + "prefix=app\n" + p + "size=1\n" + p + "cleanup=1\n";
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes()));
        RotatingFileHandler handler = new RotatingFileHandler();
        for (int i = 0; i < 3; i++) {
            // Each record is about 700 bytes. The first stays under 1024, the second pushes the
            // file past 1024, and rotation then sends the third to a new, smaller file.
            handler.publish(new LogRecord(Level.INFO, i + "x".repeat(700)));
        }
        handler.close();
        assertFalse(old.exists());
        assertTrue(shortName.delete());
        File[] files = logFiles(dir);
        assertEquals(2, files.length);
        assertTrue(files[0].length() > 1024 && files[1].length() < 1024);

        File daily = Files.createTempDirectory("logs").toFile();
        // With date-only naming, the same three records must still end up in two files.
        handler = new RotatingFileHandler(daily.getPath(), "day", RotatingFileHandler.LOG_DATE);
        for (int i = 0; i < 3; i++) {
            handler.publish(new LogRecord(Level.INFO, i + "x".repeat(700)));
        }
        handler.close();
        assertEquals(2, daily.listFiles().length);

        File missing = new File(daily, "missing");
        handler = new RotatingFileHandler(missing.getPath(), "app", RotatingFileHandler.LOG_DATE_SEQ);
        // The directory doesn't exist yet. The silent ErrorManager takes the write failures, so
        // publish does not throw.
        handler.setErrorManager(new java.util.logging.ErrorManager() {
            public void error(String msg, Exception ex, int code) {
            }
        });
        handler.publish(new LogRecord(Level.INFO, "lost"));
        handler.publish(new LogRecord(Level.INFO, "lost"));
        // Once the directory exists, the next publish must open a file, so the handler keeps
        // trying after earlier failures.
        assertTrue(missing.mkdir());
        handler.publish(new LogRecord(Level.INFO, "kept"));
        handler.close();
        assertEquals(1, missing.listFiles().length);
    }

    @Test
    public void unknownFormatterAndLongAgeFromConfiguration() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        String p = "com.veldetia.cs.logging.RotatingFileHandler.";
        // age=720 is kept as given. An unknown formatter class must not stop construction, and
        // output must still appear with the level name.
        String config = p + "dir=" + dir.getAbsolutePath() + "\n" + p + "prefix=app\n" + p + "age=720\n"
                + p + "formatter=no.such.Formatter\n";
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes()));
        RotatingFileHandler handler = new RotatingFileHandler();
        assertEquals(720, handler.getMaxAge());
        handler.publish(new LogRecord(Level.INFO, "message"));
        handler.close();
        assertTrue(new String(Files.readAllBytes(logFiles(dir)[0].toPath())).contains("INFO"));
    }

    @Test
    public void logConfiguratorAttachesHandlerRefs() throws Exception {
        // Old files are deleted first so only this run's files are counted. LogConfigurator's
        // configuration must give two files starting with "configured" for four records.
        File dir = new File("target/test-logs");
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        new com.veldetia.cs.logging.util.LogConfigurator();
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.veldetia.test");
        for (int i = 0; i < 4; i++) {
            logger.info("record " + i);
        }
        // Closing the handlers on the com.veldetia logger flushes them before the files are
        // counted.
        for (java.util.logging.Handler h : java.util.logging.Logger.getLogger("com.veldetia").getHandlers()) {
            h.close();
        }
        File[] files = dir.listFiles((d, n) -> n.startsWith("configured"));
        assertEquals(2, files.length);
    }

    @Test
    public void formatterSettingsAndCustomLevel() throws Exception {
        String p = "com.veldetia.cs.logging.DefaultFormatter.";
        // timestamp=yyyy makes each line start with four digits, then the custom level name. (?s)
        // lets the match cross into the exception text. stacktrace=false must leave out the "\tat
        // " frame lines, and true must keep them.
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream((p + "timestamp=yyyy\n" + p + "stacktrace=false\n").getBytes()));
        LogRecord record = new LogRecord(new CustomLevel("AUDIT", 850), "msg");
        record.setThrown(new RuntimeException("boom"));
        String line = new DefaultFormatter().format(record);
        assertTrue(line, line.matches("\\d{4} AUDIT (?s).*msg.*boom\\s*") && !line.contains("\tat "));
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream((p + "stacktrace=true\n").getBytes()));
        assertTrue(new DefaultFormatter().format(record).contains("\tat "));
    }

    @Test
    public void traceTokenizerSkipsEmptyToken() {
        // Tokens are trimmed, the empty token between ",," is skipped, and null, not an exception,
        // marks the end.
        TraceTokenizer t = new TraceTokenizer(" a , b,,c", ",");
        assertEquals("a", t.nextToken());
        assertEquals("b", t.nextToken());
        assertEquals("c", t.nextToken());
        assertNull(t.nextToken());
    }
}
