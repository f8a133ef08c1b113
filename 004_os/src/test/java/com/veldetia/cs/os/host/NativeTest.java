/*
 * Tests NativeHost and NativeProcess on the running system. NativeHost takes an Executor, so
 * getData can get fixed uptime-style output from a lambda that returns a Result.
 */
package com.veldetia.cs.os.host;

import static org.junit.Assert.*;

import com.veldetia.cs.os.NativeException;
import com.veldetia.cs.os.exec.Result;
import com.veldetia.cs.os.process.NativeProcess;
import com.veldetia.cs.os.process.VariableNotFound;
import org.junit.Test;

public class NativeTest {

    @Test
    public void loadAveragesFromUptime() throws Exception {
        assertEquals(3, NativeHost.getLoadAverages().length);
    }

    @Test
    public void getDataParsesAndRejects() throws Exception {
        // getData parses the three comma-separated numbers after "load average:", so index 1 is
        // 0.48.
        double[] values = new NativeHost(c -> new Result("up 1 day, load average: 0.52, 0.48, 0.40\n", 0)).getData("x");
        assertEquals(0.48, values[1], 0.0);
        // Each case must be rejected: no marker, a non-zero exit status, and fewer than three
        // values.
        String[][] bad = {{"no marker", "0"}, {"load average: 1, 2, 3", "1"}, {"load average: 1,2", "0"}};
        for (String[] b : bad) {
            try {
                new NativeHost(c -> new Result(b[0], Integer.parseInt(b[1]))).getData("x");
                fail(b[0]);
            } catch (NativeException expected) {
            }
        }
    }

    @Test
    public void pidsKillAndIsAlive() throws Exception {
        assertEquals(ProcessHandle.current().pid(), NativeProcess.getpid());
        // A real child gives a live pid for kill and isAlive. waitFor reaps it, so isAlive must
        // then be false.
        Process child = new ProcessBuilder("sleep", "30").start();
        int pid = (int) child.pid();
        assertTrue(NativeProcess.isAlive(pid));
        NativeProcess.kill(pid, NativeProcess.SIGKILL);
        child.waitFor();
        assertFalse(NativeProcess.isAlive(pid));
        try {
            NativeProcess.getenv("NO_SUCH_VARIABLE_HERE");
            fail();
        } catch (VariableNotFound expected) {
        }
    }
}
