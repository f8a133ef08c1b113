/*
 * Tests the alarm library against a local socket listener that acts as the dispatcher, and also
 * covers configuration errors, handler management, severity parsing and event dates built on
 * several threads. listen starts a thread that accepts one connection, records each line it
 * receives and answers it with a fixed reply. props builds a minimal configuration that points the
 * AD handler at that port. Each test makes its producer with AlarmHandlerHelper.createProducer
 * from such properties, so the test chooses the reply the handler gets.
 */
package com.veldetia.cs.alarm;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import com.veldetia.cs.alarm.ad.AdAlarmEvent;
import com.veldetia.cs.alarm.ad.AlarmMapping;

public class AlarmTest {

    /** Answers each line with the given reply and records the lines; returns the port. */
    private static int listen(String reply, List<String> lines) throws Exception {
        // Port 0 lets the system pick a free port, which is read back at the end.
        ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            // Only one connection is accepted, and both sockets close when the client disconnects
            // and readLine returns null.
            try (server; Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Autoflush is on, so each reply goes out as soon as it is printed; a buffered
                // reply would leave the client waiting.
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                String line;
                while ((line = in.readLine()) != null) {
                    // The line is stored before it is answered, so once the client has read a
                    // reply, the line it sent is already in the list.
                    lines.add(line);
                    out.println(reply);
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread keeps a listener that never gets a connection from holding the JVM open.
        t.setDaemon(true);
        t.start();
        // The socket is already bound, so a client can connect before accept runs; the connection
        // waits in the backlog.
        return server.getLocalPort();
    }

    /**
     * Client name, the AD handler as the only handler, and its port; configurationErrors breaks
     * one key at a time.
     */
    private static Properties props(int port) {
        Properties p = new Properties();
        p.setProperty("alarm.client_name", "client");
        p.setProperty("alarm.handlers", AlarmHandlerType.AD_HANDLER);
        p.setProperty("alarm.ad.port", "" + port);
        return p;
    }

    @Test
    public void sendsTagLinesToDispatcher() throws Exception {
        List<String> lines = new ArrayList<String>();
        AlarmProducer producer = AlarmHandlerHelper.createProducer(props(listen("OK", lines)));
        // The first id is ALARM_ID_0, and one alarm is 14 lines. The client is at index 1, the
        // severity as a number at 9, the text at 12 with its newline turned into a space, and QUIT
        // comes last.
        assertEquals("ALARM_ID_0", producer.sendAlarm(AlarmSeverity.MAJOR, "CC1", "line1\nline2"));
        assertEquals(14, lines.size());
        assertEquals("CLIENT=client", lines.get(1));
        assertEquals("SEVERITY=" + AlarmSeverity.MAJOR.intValue(), lines.get(9));
        assertEquals("ADDTEXT=line1 line2", lines.get(12));
        assertEquals("QUIT", lines.get(13));
    }

    @Test
    public void errorReplyOrNoListenerFails() throws Exception {
        // An ERROR reply from the dispatcher must come back as AlarmSendFailure.
        AlarmProducer producer = AlarmHandlerHelper.createProducer(props(listen("ERROR", new ArrayList<String>())));
        try {
            producer.sendAlarm("x");
            fail();
        } catch (AlarmSendFailure expected) {
        }
        // Binding and then closing a socket gives a port with no listener, so the connect is
        // refused; that too must be AlarmSendFailure.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        try {
            AlarmHandlerHelper.createProducer(props(closed.getLocalPort())).sendAlarm("x");
            fail();
        } catch (AlarmSendFailure expected) {
        }
    }

    @Test
    public void configurationErrors() throws Exception {
        // Each copy breaks one setting: no handler list, an unknown handler class, a non-numeric
        // port, or a blank client name. Creation must throw AlarmException first, so port 1 is
        // never used.
        Properties[] bad = {props(1), props(1), props(1), props(1)};
        bad[0].remove("alarm.handlers");
        bad[1].setProperty("alarm.handlers", "no.such.Handler");
        bad[2].setProperty("alarm.ad.port", "x");
        bad[3].setProperty("alarm.client_name", " ");
        for (Properties p : bad) {
            try {
                AlarmHandlerHelper.createProducer(p);
                fail(p.toString());
            } catch (AlarmException expected) {
            }
        }
    }

    @Test
    public void managerAddsRemovesAndClearIsNotSupported() throws Exception {
        // The AD handler can be added with null properties; removing the same id a second time
        // must fail.
        AlarmHandlerManager manager = AlarmHandlerHelper.getHandlerManager("c", "s", "ss");
        String id = manager.addAlarmHandler(AlarmHandlerType.AD_HANDLER, null);
        manager.removeAlarmHandler(id);
        try {
            manager.removeAlarmHandler(id);
            fail();
        } catch (AlarmException expected) {
        }
        try {
            AlarmHandlerHelper.createHandler(AlarmHandlerType.AD_HANDLER, new Properties()).clearAlarm("a");
            fail();
        } catch (ClearAlarmNotSupported expected) {
        }
        // parseSeverity accepts "el_major" and maps unknown text to INVALID instead of throwing.
        assertEquals(AlarmSeverity.MAJOR, AlarmSeverity.parseSeverity("el_major"));
        assertEquals(AlarmSeverity.INVALID, AlarmSeverity.parseSeverity("big"));
    }

    @Test
    public void eventsBuiltOnManyThreadsKeepTheirOwnDate() throws Exception {
        AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread gets its own instant, t+1 years of days plus t hours after the epoch.
            // For t=1 that is 730 days plus one hour, so dates or times mixed up between threads
            // show up as a mismatch.
            Date d = new Date(86400000L * 365 * (t + 1) + 3600000L * t);
            String date = new SimpleDateFormat("yyyyMMdd").format(d);
            String time = new SimpleDateFormat("HHmmss").format(d);
            threads[t] = new Thread(() -> {
                AlarmEvent ae = new AlarmEvent();
                ae.setAlarmGenerationDate(d);
                ae.setAlarmMessage("m");
                for (int i = 0; i < 5000; i++) {
                    try {
                        // Index 4 of the returned values must be the yyyyMMdd date and index 5 the
                        // HHmmss time, in the same default zone the expected strings use.
                        String[] v = new AdAlarmEvent(ae, new AlarmMapping()).getAlarmValues(16);
                        if (!date.equals(v[4]) || !time.equals(v[5])) wrong.incrementAndGet();
                    } catch (RuntimeException e) {
                        // An exception counts as a failure too, because concurrent formatting can
                        // throw as well as give a wrong value.
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread t : threads) t.join();
        assertEquals(0, wrong.get());
    }
}
