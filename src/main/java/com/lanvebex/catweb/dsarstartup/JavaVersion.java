/*
 * Parses the running JVM's java.version property into three numeric levels and compares them with
 * a level triple from a caller or the command line. init parses once and caches both the levels
 * and its success in static fields. Every comparison calls it first and returns 0xff (255) if it
 * failed, else 1 for true and 0 for false. main maps a two-letter command to one comparison and
 * passes that value out as the process exit code. Trace output goes through printTrace and appears
 * only when debug is true.
 */
package com.lanvebex.catweb.dsarstartup;

/* Test Java Version program */

public class JavaVersion {

    /**
     * init_done makes init parse only once; init_state is the cached outcome returned on later
     * calls, including a cached failure.
     */
    private static boolean init_done  = false;
    private static boolean init_state = false;

    /**
     * Major, minor and update levels of the JVM, e.g. 1, 4 and 2 for 1.4.2_05; all three are 0
     * after a failed init.
     */
    private static int version_l1 = 0;
    private static int version_l2 = 0;
    private static int version_l3 = 0;

    /**
     * Gates every printTrace call; nothing in this class sets it to true, so by default only the
     * exit code and the raw java.version line are seen.
     */
    private static boolean debug = false;


    /**
     * Returns true when java.version matched a supported pattern. Every return path sets
     * init_done, so a security failure or an unsupported version is not retried. The raw version
     * string is printed to standard output even when debug is false.
     */
    private static boolean init() {

        if (init_done) {
            return init_state;
        }

        String    javaVersion = null;

        /* get java version */
        try {
            // Reading a system property can throw SecurityException under a security manager; that
            // counts as an init failure with all levels 0.
            javaVersion = System.getProperty("java.version");
        } catch (SecurityException se) {
            printTrace("[ERROR] : Couldn't retrieve the java.version property: " + se.getMessage());

            /* init the state */
            version_l1 = 0;
            version_l2 = 0;
            version_l3 = 0;
            init_done = true;
            init_state = false;
            return init_state;
        }
        /* display version */
        System.out.println("Java Version : " + javaVersion);
        printTrace("[DEBUG] : Original java version : <" + javaVersion + ">\n");

        // Strings containing C.01 follow their own scheme. They count as 1.1, with the update
        // level taken from 01.15 to 01.18. If none of those match, version_l3 keeps its initial 0
        // and init still succeeds.
        if (javaVersion.indexOf("C.01") > -1) {
            version_l1 = 1;
            version_l2 = 1;
            if ( javaVersion.indexOf("01.15") > -1) {
                version_l3 = 5;
            } else {
                if ( javaVersion.indexOf("01.16") > -1) {
                    version_l3 = 6;
                } else {
                    if ( javaVersion.indexOf("01.17") > -1) {
                        version_l3 = 7;
                    } else {
                        if ( javaVersion.indexOf("01.18") > -1) {
                            version_l3 = 8;
                        }
                    }
                }
            }
        } else {
            // Every test here and below is a substring search, so the string may carry text before
            // or after the version; the checks run in order and the first match wins.
            if (javaVersion.indexOf("1.1.") > -1) {
                version_l1 = 1;
                version_l2 = 1;
                // Only updates 4 to 8 of 1.1 are accepted; e.g. 1.1.3 matches none of them and
                // reaches the error branch, so init fails.
                if (javaVersion.indexOf("1.1.4") > -1) {
                    version_l3 = 4;
                } else {
                    if (javaVersion.indexOf("1.1.5") > -1) {
                        version_l3 = 5;
                    } else {
                        if (javaVersion.indexOf("1.1.6") > -1) {
                            version_l3 = 6;
                        } else {
                            if (javaVersion.indexOf("1.1.7") > -1) {
                                version_l3 = 7;
                            } else {
                                if (javaVersion.indexOf("1.1.8") > -1) {
                                    version_l3 = 8;
                                } else {
                                    printTrace("[ERROR] : Java Version is not in [ 1.1.4 to 1.5.x ] !!! ");
                                    /* init the state */
                                    version_l1 = 0;
                                    version_l2 = 0;
                                    version_l3 = 0;
                                    init_done = true;
                                    init_state = false;
                                    return init_state;
                                }
                            }
                        }
                    }
                }
            } else {
                // For 1.2 to 1.5 the update digit is tried from 0 upward to 9; if none matches,
                // the update level stays 0 and init still succeeds.
                if (javaVersion.indexOf("1.2.") > -1) {
                    version_l1 = 1;
                    version_l2 = 2;
                    if (javaVersion.indexOf("1.2.0") > -1) {
                        version_l3 = 0;
                    } else {
                        if (javaVersion.indexOf("1.2.1") > -1) {
                            version_l3 = 1;
                        } else {
                            if (javaVersion.indexOf("1.2.2") > -1) {
                                version_l3 = 2;
                            } else {
                                if (javaVersion.indexOf("1.2.3") > -1) {
                                    version_l3 = 3;
                                } else {
                                    if (javaVersion.indexOf("1.2.4") > -1) {
                                        version_l3 = 4;
                                    } else {
                                        if (javaVersion.indexOf("1.2.5") > -1) {
                                            version_l3 = 5;
                                        } else {
                                            if (javaVersion.indexOf("1.2.6") > -1) {
                                                version_l3 = 6;
                                            } else {
                                                if (javaVersion.indexOf("1.2.7") > -1) {
                                                    version_l3 = 7;
                                                } else {
                                                    if (javaVersion.indexOf("1.2.8") > -1) {
                                                        version_l3 = 8;
                                                    } else {
                                                        if (javaVersion.indexOf("1.2.9") > -1) {
                                                            version_l3 = 9;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 1.3 uses the same ascending digit search as 1.2.
                    if (javaVersion.indexOf("1.3.") > -1) {
                        version_l1 = 1;
                        version_l2 = 3;
                        if (javaVersion.indexOf("1.3.0") > -1) {
                            version_l3 = 0;
                        } else {
                            if (javaVersion.indexOf("1.3.1") > -1) {
                                version_l3 = 1;
                            } else {
                                if (javaVersion.indexOf("1.3.2") > -1) {
                                    version_l3 = 2;
                                } else {
                                    if (javaVersion.indexOf("1.3.3") > -1) {
                                        version_l3 = 3;
                                    } else {
                                        if (javaVersion.indexOf("1.3.4") > -1) {
                                            version_l3 = 4;
                                        } else {
                                            if (javaVersion.indexOf("1.3.5") > -1) {
                                                version_l3 = 5;
                                            } else {
                                                if (javaVersion.indexOf("1.3.6") > -1) {
                                                    version_l3 = 6;
                                                } else {
                                                    if (javaVersion.indexOf("1.3.7") > -1) {
                                                        version_l3 = 7;
                                                    } else {
                                                        if (javaVersion.indexOf("1.3.8") > -1) {
                                                            version_l3 = 8;
                                                        } else {
                                                            if (javaVersion.indexOf("1.3.9") > -1) {
                                                                version_l3 = 9;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (javaVersion.indexOf("1.4.") > -1) {
                            version_l1 = 1;
                            version_l2 = 4;
                            // Trace of 1.4.2_05: it contains 1.4., so the levels become 1 and 4.
                            // It lacks 1.4.0 and 1.4.1 but contains 1.4.2, so version_l3 is 2.
                            if (javaVersion.indexOf("1.4.0") > -1) {
                                version_l3 = 0;
                            } else {
                                if (javaVersion.indexOf("1.4.1") > -1) {
                                    version_l3 = 1;
                                } else {
                                    if (javaVersion.indexOf("1.4.2") > -1) {
                                        version_l3 = 2;
                                    } else {
                                        if (javaVersion.indexOf("1.4.3") > -1) {
                                            version_l3 = 3;
                                        } else {
                                            if (javaVersion.indexOf("1.4.4") > -1) {
                                                version_l3 = 4;
                                            } else {
                                                if (javaVersion.indexOf("1.4.5") > -1) {
                                                    version_l3 = 5;
                                                } else {
                                                    if (javaVersion.indexOf("1.4.6") > -1) {
                                                        version_l3 = 6;
                                                    } else {
                                                        if (javaVersion.indexOf("1.4.7") > -1) {
                                                            version_l3 = 7;
                                                        } else {
                                                            if (javaVersion.indexOf("1.4.8") > -1) {
                                                                version_l3 = 8;
                                                            } else {
                                                                if (javaVersion.indexOf("1.4.9") > -1) {
                                                                    version_l3 = 9;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            /* Java 5.0 */
                            if (javaVersion.indexOf("1.5.") > -1) {
                                version_l1 = 1;
                                version_l2 = 5;
                                if (javaVersion.indexOf("1.5.0") > -1) {
                                    version_l3 = 0;
                                } else {
                                    if (javaVersion.indexOf("1.5.1") > -1) {
                                        version_l3 = 1;
                                    } else {
                                        if (javaVersion.indexOf("1.5.2") > -1) {
                                            version_l3 = 2;
                                        } else {
                                            if (javaVersion.indexOf("1.5.3") > -1) {
                                                version_l3 = 3;
                                            } else {
                                                if (javaVersion.indexOf("1.5.4") > -1) {
                                                    version_l3 = 4;
                                                } else {
                                                    if (javaVersion.indexOf("1.5.5") > -1) {
                                                        version_l3 = 5;
                                                    } else {
                                                        if (javaVersion.indexOf("1.5.6") > -1) {
                                                            version_l3 = 6;
                                                        } else {
                                                            if (javaVersion.indexOf("1.5.7") > -1) {
                                                                version_l3 = 7;
                                                            } else {
                                                                if (javaVersion.indexOf("1.5.8") > -1) {
                                                                    version_l3 = 8;
                                                                } else {
                                                                    if (javaVersion.indexOf("1.5.9") > -1) {
                                                                        version_l3 = 9;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else { /* unsupported Java version */
                                // Anything matching neither C.01 nor 1.1. through 1.5., such as
                                // 1.6.0, ends here; the message is the same one printed for a
                                // too-old 1.1 update.
                                printTrace("[ERROR] : Java Version is not in [ 1.1.4 to 1.5.x ] !!! ");
                                /* init the state */
                                version_l1 = 0;
                                version_l2 = 0;
                                version_l3 = 0;
                                init_done = true;
                                init_state = false;
                                return init_state;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a major.minor pattern matched; the update level may still be its
        // default 0.
        printTrace("[DEBUG] : Analysed java version : <" + version_l1 + "."
                   + version_l2 + "." + version_l3 + ">\n\n-=+=-\n");

        // Caching success lets every later comparison skip the parsing.
        init_done = true;
        init_state = true;
        return init_state;
    }

    /**
     * Returns 1 only when all three levels match exactly; e.g. on 1.4.2 the call (1, 4, 2) gives 1
     * and (1, 4, 0) gives 0.
     */
    public static int IsEqualTo(int l1, int l2, int l3) {
        int result = 0;

        /* init */
        if (!init()) {
            /* init failed */
            return 0xff;
        }

        if ( (version_l1 == l1) && (version_l2 == l2) && (version_l3 == l3) ) {
            printTrace("[DEBUG] : JVM version is Equal to <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n");
            result = 1;
        } else {
            printTrace("[DEBUG] : JVM version is not Equal <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n");
        }

        return result;
    }

    public static int IsGreaterThan(int l1, int l2, int l3) {
        int result = 0;

        /* init */
        if (!init()) {
            /* init failed */
            return 0xff;
        }

        // Compares level by level and moves to the next level only when the current ones are
        // equal. E.g. on 1.4.2 against 1.3.9, the majors tie and 4 > 3 gives 1 without checking
        // the update.
        if (version_l1 > l1) {
            result = 1;
        } else {
            if (version_l1 == l1) {
                if (version_l2 > l2) {
                    result = 1;
                } else {
                    if (version_l2 == l2) {
                        if (version_l3 > l3) {
                            result = 1;
                        }
                    }
                }
            }
        }

        // The trace only reports the outcome; result is already final.
        if (result == 1) {
            printTrace("[DEBUG] : JVM version is Greater than <"
                           + l1 + "." + l2 + "." + l3 + ">!!!\n");
        } else {
            printTrace("[DEBUG] : JVM version is not Greater than <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n");
        }

        return result;
    }

    /**
     * Combines IsGreaterThan and IsEqualTo, whose own init calls hit the cache. Because init
     * already succeeded here, neither can return 0xff, so testing for 1 is enough.
     */
    public static int IsGreaterOrEqualThan(int l1, int l2, int l3) {
        int result = 0;

        /* init */
        if (!init()) {
            /* init failed */
            return 0xff;
        }

        /* == OR > */
        if ((IsGreaterThan(l1, l2, l3) == 1) ||
            (IsEqualTo(l1, l2, l3) == 1)) {
            printTrace("[DEBUG] : JVM version is Greater or Equal to <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n\n-=+=-\n");
            result = 1;
        } else {
            printTrace("[DEBUG] : JVM version is Older than <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n\n-=+=-\n");
        }

        return result;
    }

    /**
     * Same level-by-level walk as IsGreaterThan with < at each level; on 1.4.2 against 1.5.0 the
     * majors tie and 4 < 5 gives 1.
     */
    public static int IsLessThan(int l1, int l2, int l3) {
        int result = 0;

        /* init */
        if (!init()) {
            /* init failed */
            return 0xff;
        }

        if (version_l1 < l1) {
            result = 1;
        } else {
            if (version_l1 == l1) {
                if (version_l2 < l2) {
                    result = 1;
                } else {
                    if (version_l2 == l2) {
                        if (version_l3 < l3) {
                            result = 1;
                        }
                    }
                }
            }
        }

        if (result == 1) {
            printTrace("[DEBUG] : JVM version is Less than <"
                           + l1 + "." + l2 + "." + l3 + ">!!!\n");
        } else {
            printTrace("[DEBUG] : JVM version is not Less than <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n");
        }

        return result;
    }

    /**
     * Built like IsGreaterOrEqualThan; e.g. on 1.4.2 the call (1, 4, 2) is not less-than but gives
     * 1 through IsEqualTo.
     */
    public static int IsLessOrEqualThan(int l1, int l2, int l3) {
        int result = 0;

        /* init */
        if (!init()) {
            /* init failed */
            return 0xff;
        }

        /* == OR < */
        if ((IsLessThan(l1, l2, l3) == 1) ||
            (IsEqualTo(l1, l2, l3) == 1)) {
            printTrace("[DEBUG] : JVM version is Less or Equal to <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n\n-=+=-\n");
            result = 1;
        } else {
            printTrace("[DEBUG] : JVM version is Newer than <"
                       + l1 + "." + l2 + "." + l3 + ">!!!\n\n-=+=-\n");
        }

        return result;
    }


    /**
     * Prints the usage text through printTrace, so it is visible only with debug on, then exits
     * with 255; it never returns, since System.exit ends the JVM.
     */
    private static void PrintUsage() {
        printTrace("\nUsage :\n-------");
        printTrace("   JavaVersion <cmd> <version_l1> <version_l2> <version_l3>\n");
        printTrace("   cmd values:\n   -----------");
        printTrace("      EQ = IsEqual");
        printTrace("      LT = LessThan");
        printTrace("      GT = GreaterThan");
        printTrace("      LE = LessOrEqual");
        printTrace("      GE = GreaterOrEqual\n");
        printTrace("   return values:\n   --------------");
        printTrace("      0   = Test Failed");
        printTrace("      1   = Test Succeeded");
        printTrace("      255 = Wrong Arguments\n");
        printTrace("   example:\n   --------");
        printTrace("      To check if the JVM version is Greater or Equal to 1.3.1 :");
        printTrace("      # <jre_path>/java JavaVersion  GE  1  3  1\n");

        // Exiting here keeps main from reading missing arguments or using an unparsed level.
        System.exit(0xff);
    }

    /* main */
    public static void main(String[] args) {
        // result becomes the exit code: 1 when the test holds, 0 when it does not, 255 when init
        // failed.
        int result = 0;
        // parameters
        String cmd = null;
        int l1 = 0;
        int l2 = 0;
        int l3 = 0;

        printTrace("");
        printTrace("[DEBUG] :\t*******************************");
        printTrace("[DEBUG] :\t*                             *");
        printTrace("[DEBUG] :\t* Java Version - Test Program *");
        printTrace("[DEBUG] :\t*                             *");
        printTrace("[DEBUG] :\t*******************************\n");

        /* number of arguments */
        if (0x04 != args.length)
            PrintUsage();

        // Reached only with exactly four arguments, because PrintUsage exits otherwise.
        cmd = args[0];
        // parse version; a level that is not a number is a wrong argument
        try {
            // E.g. the arguments GE 1 3 1 give cmd GE and levels 1, 3, 1; a non-numeric level
            // exits with 255 through PrintUsage.
            l1 = Integer.parseInt(args[1]);
            l2 = Integer.parseInt(args[2]);
            l3 = Integer.parseInt(args[3]);
        } catch (NumberFormatException nfe) {
            PrintUsage();
        }

        /* test version */
        if (cmd.toUpperCase().compareTo("EQ") == 0) {
            // Commands are upper-cased before matching, so ge and GE both select the same
            // comparison.
            result = IsEqualTo(l1, l2, l3);
        } else if (cmd.toUpperCase().compareTo("GT") == 0) {
            result = IsGreaterThan(l1, l2, l3);
        } else if (cmd.toUpperCase().compareTo("LT") == 0) {
            result = IsLessThan(l1, l2, l3);
        } else if (cmd.toUpperCase().compareTo("GE") == 0) {
            result = IsGreaterOrEqualThan(l1, l2, l3);
        } else if (cmd.toUpperCase().compareTo("LE") == 0) {
            result = IsLessOrEqualThan(l1, l2, l3);
        } else {
            // An unknown command exits with 255, the same code a failed init gives, so the exit
            // code alone cannot tell them apart.
            printTrace("[ERROR] : Unknown command [ " + cmd + " ] !!!");
            PrintUsage();
        }
        /* return result */
        System.exit(result);
    }

    /**
     * Every diagnostic line except the raw java.version print passes through here and is dropped
     * unless debug is true.
     */
    private static void printTrace(String trace) {
        if (debug) {
            System.out.println(trace);
        }
    }
}
