/*
 * Creates a BrowserStuff with a statistics file and the data index dataindex.txt, loads plug.dsar,
 * and checks that archives are only recorded once one of their entries is read through getData.
 * After the lookups it checks the DSARInfo and DataInfo records. It then fires three dump buttons
 * through actionPerformed and reads back the lines written to stats.txt next to the codebase
 * folder.
 */
package com.lanvebex.catweb.dsarstartup;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * Jobs 1e and 1f: DSARs loaded when one of their entries is first asked for, and their statistics.
 */
public class DataIndexStatisticsTest {

    @Test
    public void indexedDsarsLoadOnFirstUseAndTheStatisticsCountTheUse() throws Exception {
        Codebase codebase = new Codebase();
        File stats = new File(codebase.dir.getParentFile(), "stats.txt");
        CodeBases.create(codebase.url(), null);
        BrowserStuff bs = BrowserStuff.create(codebase.url(), (byte) 1, false, null, stats.getPath(), "dataindex.txt");

        bs.loadDSAR("plug.dsar");
        DSARStatistics statistics = bs.dsarStats;
        // Loading with an index records nothing yet.
        assertEquals(0, statistics.allDSARInfo.size());

        assertNotNull(bs.getData("plug.StandInPlug"));
        // An unknown name returns null and adds no archive record, so the list holds only
        // plug.dsar.
        assertNull(bs.getData("plug.Unknown"));
        assertEquals(1, statistics.allDSARInfo.size());
        // The summary below shows that plug.Extra comes from extra.dsar, a second archive.
        assertNotNull(bs.getData("plug.Extra"));
        // Asking for plug.StandInPlug again must not raise the used count: nbUsedClasses stays at
        // 1 of plug.dsar's 2 classes.
        assertNotNull(bs.getData("plug.StandInPlug"));

        DSARInfo plug = (DSARInfo) statistics.allDSARInfo.elementAt(0);
        assertEquals("plug.dsar", plug.name);
        assertEquals(2, plug.nbClasses);
        assertEquals(1, plug.nbUsedClasses);
        DataInfo used = (DataInfo) statistics.classesToDataInfo.get("plug.StandInPlug");
        // Only one class of plug.dsar has been used, so its used size equals that class's size.
        assertEquals(plug.sizeUsedClasses, used.size);

        statistics.stepNameField.setText("first");
        statistics.dsarCB.select("plug.dsar");
        // Each event carries one of the dump buttons as its source.
        statistics.actionPerformed(new ActionEvent(statistics.dumpSummary, 0, ""));
        statistics.actionPerformed(new ActionEvent(statistics.dumpDSAR, 0, ""));
        statistics.actionPerformed(new ActionEvent(statistics.dumpFullAll, 0, ""));
        // out is flushed so that every dumped line is in the file before it is read.
        statistics.out.flush();
        List<String> lines = Files.readAllLines(stats.toPath());
        assertEquals("Step:\tfirst", lines.get(0));
        assertTrue(lines.get(2).startsWith("plug.dsar\t2\t"));
        assertTrue(lines.get(3).startsWith("extra.dsar\t1\t"));
        int usedFrom = lines.indexOf("Used classes and resources from [plug.dsar]:");
        // The per-archive dump lists its single used class, followed by a blank line.
        assertEquals(Arrays.asList("plug.StandInPlug", ""), lines.subList(usedFrom + 1, usedFrom + 3));
        // The full dump has one tab-separated row per class: name, archive, size and a boolean,
        // which is false for plug.StandInMain.
        assertTrue(lines.contains("plug.StandInMain\tplug.dsar\t" + ((DataInfo) statistics.classesToDataInfo.get("plug.StandInMain")).size + "\tfalse"));
    }
}
