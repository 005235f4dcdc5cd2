/*
 * Feeds BoomiParser a CSV dump made of a fixed job header and job rows (time, exec value, status,
 * two unused fields, process id and name). Optional sections may follow, split by ;;;;;;;;; lines:
 * first atoms with their own header, then connectors. The tests check per-window averages, counts
 * and status tallies, the ten newest jobs, and the skipping of blank and malformed rows.
 */
package com.renvalor.ycrash.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.ycrash.entity.BoomiData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BoomiParserTest {

    private static final List<String> JOBS = Arrays.asList(
        "2025-01-27T10:00:00Z,4,COMPLETE,x,y,p1,Alpha",
        "2025-01-27T10:03:00Z,3,FAIL,x,y,p1,Beta",
        "2025-01-27T10:07:00Z,5,COMPLETE,x,y,p2,Alpha");

    /**
     * The extra lines in more go after the job rows, so further sections follow the jobs.
     */
    private static BoomiData parse(List<String> jobRows, String... more) {
        List<String> dump = new ArrayList<>();
        dump.add("time,exec,status,a,b,processId,processName");
        dump.addAll(jobRows);
        dump.addAll(Arrays.asList(more));
        return BoomiParser.parse(dump);
    }

    @Test
    void summarisesJobWindowsAtomsAndConnectors() {
        // Blank lines in the job and atom sections are skipped.
        BoomiData data = parse(JOBS, "", ";;;;;;;;;", "h0,h1,h2,h3,h4,h5,h6,h7,atomId,h9",
            "atom,online,9.1,linux,x64,17,8g,2g,atom-1,12:00", "", "atom,down,9.1,linux,x64,17,8g,2g,atom-2,12:00", ";;;;;;;;;", "conn,1");

        // Jobs at 10:00 and 10:03 share the window keyed 10:06, giving (4 + 3) / 2 = 3.5 over 2
        // jobs. The 10:07 job opens the window keyed 10:13.
        assertEquals(Map.of("2025-01-27T10:06Z", 3.5, "2025-01-27T10:13Z", 5.0), data.getExecMap());
        assertEquals(Map.of("2025-01-27T10:06Z", 2.0, "2025-01-27T10:13Z", 1.0), data.getJobReqMap());
        assertEquals(Map.of("2025-01-27T10:06Z", "1=1=0=0=0=0", "2025-01-27T10:13Z", "1=0=0=0=0=0"), data.getJobStatusMap());
        assertEquals(12.0, data.getTotalTimePeriod());
        assertEquals(Map.of("Alpha", 2, "Beta", 1), data.getRecentTenJobs());
        // The process id comes from the last job row.
        assertEquals("p2", data.getProcessId());
        List<String> atom1 = Arrays.asList("atom,online,9.1,linux,x64,17,8g,2g,atom-1,12:00".split(","));
        List<String> atom2 = Arrays.asList("atom,down,9.1,linux,x64,17,8g,2g,atom-2,12:00".split(","));
        assertEquals(List.of(atom1, atom2), data.getAtomDetailsList());
        assertEquals("0", data.getTimeDuration());
        assertEquals(List.of("connector type,Action Type,type,1,2"), data.getAtomConnectorDetails());
    }

    @Test
    void windowRules() {
        // A window of zero-time jobs averages 0, not the window before it.
        BoomiData zero = parse(List.of("2025-01-27T10:00:00Z,4,COMPLETE,x,y,p1,Alpha", "2025-01-27T10:07:00Z,0,ERROR,x,y,p1,Alpha",
            "2025-01-27T10:14:00Z,2,PENDING,x,y,p1,Alpha"));
        assertEquals(List.of(4.0, 0.0, 2.0), new ArrayList<>(zero.getExecMap().values()));
        // Each tally is six '='-joined counts: COMPLETE in the first slot, FAIL in the second,
        // PENDING in the third and ERROR in the fifth.
        assertEquals(List.of("1=0=0=0=0=0", "0=0=0=0=1=0", "0=0=1=0=0=0"), new ArrayList<>(zero.getJobStatusMap().values()));

        // A malformed row is skipped and the rest still counts.
        assertEquals(Map.of("2025-01-27T10:06Z", 2.0), parse(List.of(JOBS.get(0), "bad,row,x", JOBS.get(1))).getJobReqMap());
    }

    @Test
    void recentJobsKeepTheTenNewest() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rows.add("2025-01-27T10:0" + i + ":00Z,1,COMPLETE,x,y,p1,Alpha");
        }
        rows.add("2025-01-27T09:00:00Z,1,COMPLETE,x,y,p1,Old");
        rows.add("2025-01-27T10:10:00Z,1,COMPLETE,x,y,p1,New");
        // The ten newest jobs are New and the nine Alpha rows from 10:01 on, so Old and the 10:00
        // Alpha row drop out.
        assertEquals(Map.of("Alpha", 9, "New", 1), parse(rows).getRecentTenJobs());
    }
}
