/*
 * Checks the native info program and the shell commands behind InfoGatherer and Services, on a
 * Unix shell. The first test downloads a small script as the info program and reads back, through
 * getTmpDir, the flags the gatherer passed to it. The second reads the key=value answer file. The
 * third shows that executeCommand queues commands until a call that runs the whole queue as one
 * shell line. The last sends a download to a device that refuses every write.
 */
package com.lanvebex.portallauncher.webstarter;

import static org.junit.Assert.*;

import com.lanvebex.portallauncher.webstarter.util.Services;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

/**
 * Job 4: the info program's command line and answers, and the shell commands the web starter
 * joins.
 */
public class InfoGathererTest {

    @Test
    public void theInfoProgramIsDownloadedAndCalledWithWhatIsNeeded() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The gatherer is placed under user.home, so a fresh directory makes its location
        // predictable for the assertion on getGathererLocation.
        System.setProperty("user.home", home.getPath());
        File prog = new File(home, "prog.sh");
        // answers with the arguments it got
        Files.write(prog.toPath(), "#!/bin/sh\nout=$2\nshift 2\necho \"tmpdir=$*\" > \"$out\"\necho endend\n".getBytes());
        InfoGatherer info = InfoGatherer.getInstance();
        // The script's URI is the download source, and infoprog is the name its copy gets under
        // the home directory.
        info.initialize(prog.toURI().toString(), "infoprog");
        info.setAllowedJVMs("1.4;17");
        info.setSupposedJVMDir("/opt/jdk");
        info.findPreviousInstall("1.0");
        info.needTmpDir();
        info.setSupposedTmpDir("/var/tmp");
        // Calling needTmpDir twice still gives a single -tmpdir flag. The flags keep the order of
        // the calls, so -supposedTmp comes after it.
        info.needTmpDir();
        // Each %NAME% in the text becomes one -getenv NAME flag, in order. The text around the
        // names, here /x and the semicolon, adds nothing.
        info.parseForVars("%HOME%/x;%USER%");

        // The script shifts off its first two arguments, the second being the answer file, and
        // writes the rest as tmpdir=... So the tmp dir read back is exactly the flag list the
        // gatherer passed.
        assertEquals("-findjdk 1.4;17 -supposedJVM /opt/jdk -findInstall 1.0 -tmpdir -supposedTmp /var/tmp -getenv HOME -getenv USER",
                     info.getTmpDir());
        assertEquals(new File(home, ".preinst_" + System.getProperty("user.name") + "/infoprog").getPath(), info.getGathererLocation());
        assertTrue(new File(info.getGathererLocation()).canExecute());
    }

    @Test
    public void infoFileLinesAreReadUpToTheLastLineFeed() throws Exception {
        File file = File.createTempFile("infos", ".properties");
        // A line ends at LF, and a CR before it is dropped. The key runs to the first '=', so
        // spaces stay in keys and any later '=' stays in the value. The text after the last LF is
        // not taken as a line.
        Files.write(file.toPath(), "jvmexe=/jdk/bin/java\r\nenv HOME=/home/u\nprevious shadow=/tmp/a=b\nlast=no lf".getBytes());
        Properties props = new Properties();
        assertTrue(InfoGatherer.readInfoFile(file, props));
        assertEquals("/jdk/bin/java", props.get("jvmexe"));
        assertEquals("/home/u", props.get("env HOME"));
        assertEquals("/tmp/a=b", props.get("previous shadow"));
        assertNull(props.get("last"));
        // A file that does not exist gives false.
        assertFalse(InfoGatherer.readInfoFile(new File(file.getPath() + ".none"), props));
    }

    @Test
    public void queuedCommandsRunAsOneShellLineWithSpacesAndSemicolonsKept() throws Exception {
        File dir = Files.createTempDirectory("cmds").toFile();
        File spaced = new File(dir, "my file");
        // With both flags false the command is only queued: true comes back and the file is not
        // there yet.
        assertTrue(Services.executeCommand(new String[] { "touch", spaced.getPath() }, false, false));
        assertFalse(spaced.exists());
        assertTrue(Services.makeExecutable(spaced, false));
        // With both flags true, the whole queue (touch, chmod and mkdir) runs as one shell line.
        // The space in "my file" and the semicolon in "a;b" stay inside their arguments.
        assertTrue(Services.executeCommand(new String[] { "mkdir", new File(dir, "a;b").getPath() }, true, true));
        assertTrue(spaced.canExecute());
        assertTrue(new File(dir, "a;b").isDirectory());
        // a failing command stops the line
        Services.executeCommand(new String[] { "false" }, false, false);
        // The queued false fails first, so the touch queued after it never runs and false comes
        // back.
        assertFalse(Services.executeCommand(new String[] { "touch", new File(dir, "never").getPath() }, true, true));
        assertFalse(new File(dir, "never").exists());
        // still running, with no ending marker, when the wait is over: not a success
        assertFalse(Services.executeCommand(new String[] { "sleep", "12" }, true, true));
    }

    @Test
    public void aDownloadThatCannotBeWrittenWholeFails() throws Exception {
        File source = File.createTempFile("download", ".jar");
        // 4096 zero bytes, so the copy has to write to /dev/full, where each write fails for lack
        // of space.
        Files.write(source.toPath(), new byte[4096]);
        // a full disk
        assertFalse(Services.downloadHTTP(source.toURI().toString(), new File("/dev/full")));
    }
}
