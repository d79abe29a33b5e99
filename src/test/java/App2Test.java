/*
 * Runs App2 as a separate process through the bash script stubs/run, with its output and errors
 * together in target/App2.log. It then checks that the run ends within five minutes, exits with 0
 * and logs exactly ten tab openings.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class App2Test {
    @Test
    public void app2ClicksTenTabsThroughItsReadmeCommand() throws Exception {
        Process run = new ProcessBuilder("bash", "stubs/run", "App2").redirectErrorStream(true)
                .redirectOutput(new File("target/App2.log")).start();
        // waitFor gives false if five minutes pass first, so a hung run fails here instead of
        // blocking the build.
        assertEquals(true, run.waitFor(5, TimeUnit.MINUTES));
        String log = Stubs.read("target/App2.log");
        assertEquals(log, 0, run.exitValue());
        // Splitting on the marker gives one more piece than there are markers, so ten openings
        // give eleven pieces.
        assertEquals(log, 10, log.split("打开标签 ").length - 1);
    }
}
