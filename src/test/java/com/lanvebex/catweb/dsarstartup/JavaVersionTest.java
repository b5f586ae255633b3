/*
 * Checks JavaVersion's comparison methods inside this VM after overriding java.version, and runs
 * its main in a child JVM to check its exit codes.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

/**
 * Job 10: JavaVersion's comparisons on a version it knows, and its exit codes.
 */
public class JavaVersionTest {

    /**
     * Builds "java -cp <example.dir>/../classes JavaVersion args…" using the running JVM's own
     * java binary. Four fixed slots come before the copied arguments. The child shares the console
     * through inheritIO, and its exit code is returned.
     */
    static int run(String... args) throws Exception {
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = new File(System.getProperty("example.dir"), "../classes").getPath();
        command[3] = "com.lanvebex.catweb.dsarstartup.JavaVersion";
        System.arraycopy(args, 0, command, 4, args.length);
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void comparesTheRunningVersionLevelByLevel() throws Exception {
        // With java.version set to 1.3.1_02, each comparison returns 1 for true and 0 for false.
        // The _02 suffix does not stop IsEqualTo(1, 3, 1) from returning 1. The property stays set
        // for the rest of this VM.
        System.setProperty("java.version", "1.3.1_02");
        assertEquals(1, JavaVersion.IsEqualTo(1, 3, 1));
        assertEquals(0, JavaVersion.IsEqualTo(1, 3, 0));
        assertEquals(1, JavaVersion.IsGreaterThan(1, 2, 9));
        assertEquals(0, JavaVersion.IsGreaterThan(1, 3, 1));
        assertEquals(1, JavaVersion.IsLessThan(1, 4, 0));
        assertEquals(0, JavaVersion.IsLessThan(1, 3, 1));
        assertEquals(1, JavaVersion.IsGreaterOrEqualThan(1, 3, 1));
        assertEquals(0, JavaVersion.IsGreaterOrEqualThan(1, 3, 2));
        assertEquals(1, JavaVersion.IsLessOrEqualThan(1, 3, 1));
        assertEquals(0, JavaVersion.IsLessOrEqualThan(1, 2, 2));
    }

    @Test
    public void unknownJvmAndWrongArgumentsExit255() throws Exception {
        // The child VM reports its own java.version, which this test expects JavaVersion not to
        // know. So even a well-formed "GE 1 3 1" exits with 255, as do a missing level, an unknown
        // operator and a non-numeric level.
        assertEquals(255, run("GE", "1", "3", "1"));
        assertEquals(255, run("GE", "1", "3"));
        assertEquals(255, run("XX", "1", "3", "1"));
        assertEquals(255, run("GE", "1", "x", "1"));
    }
}
