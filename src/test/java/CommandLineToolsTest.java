/*
 * Runs two command-line tools inside the test JVM: the benchmark in millisecond mode, fed "9" on a
 * swapped standard input with its printout captured, and BugSmarzo, which must return within ten
 * seconds.
 */
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The small command-line tools as `./start` runs them. */
public class CommandLineToolsTest {

    @Test
    public void aMillisecondBenchmarkTooFastToTimeGivesNoEndlessMark() throws Exception {
        // System.in and System.out are JVM-wide, so the originals are kept and put back in finally
        // even if main throws; otherwise later tests would read from and print into these buffers.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("9\n".getBytes()));
            System.setOut(new PrintStream(printed, true));
            JBenchMark.main(new String[] {"-millis"});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("Java marks: " + Integer.MAX_VALUE));
    }

    @Test(timeout = 10000)
    public void bugSmarzoWithoutItsPortEnds() {
        // the first commit's port name is blank: no such port
        new BugSmarzo().run();
    }
}
