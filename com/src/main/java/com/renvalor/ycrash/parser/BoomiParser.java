/*
 * Turns a comma-separated Boomi dump into a BoomiData summary: per-window average execution times,
 * job counts and status tallies, atom details, a fixed connector row, uptime hours and a count of
 * recent job names. parse caps the input at MAX_LINES and hands it to processLines, which drops
 * the first line and walks the rest once, treating any line containing ';;;;;;;;' as a section
 * separator. Section 0 holds job rows grouped into six-minute windows keyed by the window end,
 * section 1 holds atom rows, and from section 2 on the connector list is also set. The last job
 * timestamp from section 0 is kept so section 1 can compute uptime, so the sections must come in
 * that order.
 */
package com.renvalor.ycrash.parser;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.ycrash.entity.BoomiData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parses Boomi job execution and atom details.
 *
 */
public class BoomiParser {

    private static final Logger s_logger 	= LogManager.getLogger(BoomiParser.class);
    /**
     * Upper bound on input lines; parse keeps only the first 10,000 and ignores the rest.
     */
    private static final int MAX_LINES 		= 10* 1000;

    /**
     * Lower-case status words matched case-insensitively against the third field of a job row;
     * RETRYING has no counter in processLines, so such rows count toward window totals but toward
     * no status tally.
     */
    public static enum JobStatus {
        COMPLETE("complete"),
        FAIL("fail"),
        ABORTED("aborted"),
        INPROCESS("inprocess"),
        ERROR("error"),
        RETRYING("retrying"),
        PENDING("pending");

        private String status = null;
        JobStatus(String status) {
            this.status = status;
        }

        private String getJobStatus() {
            return status;
        }
    }

    /**
     * Returns an empty BoomiData for null or empty input. Longer input is cut with subList, a view
     * backed by the caller's list, so the first-element removal in processLines also removes that
     * element from the caller's list.
     */
    public static BoomiData parse(List<String> rawDump) {
        BoomiData boomiData = new BoomiData();
        if (rawDump!=null && !rawDump.isEmpty()) {
            if (rawDump.size() > MAX_LINES) {
                rawDump = rawDump.subList(0, MAX_LINES);
            }
            boomiData = processLines(rawDump, boomiData);
        }
        return boomiData;
    }

    /**
     * Runs processLines on the file named by the first argument and prints the atom details; it
     * bypasses parse, so MAX_LINES is not applied here.
     */
    public static void main(String[] args) throws IOException {

        List<String> list = Files.lines(Paths.get(args[0])).collect(Collectors.toList());
        BoomiData boomiData = new BoomiData();
        boomiData = BoomiParser.processLines(list, boomiData);
        System.out.println(boomiData.getAtomDetailsMap());
        System.out.println(boomiData.getAtomDetailsList());
    }

    /**
     * Fills and returns the given BoomiData. The first element of lines is removed in place, so
     * the list must be modifiable and the caller sees it shortened. Any exception outside the
     * per-row try is logged and the partly filled object is returned.
     */
    public static BoomiData processLines(final List<String> lines, BoomiData boomiData) {

        int sections = 0;

        if (lines!=null && !lines.isEmpty()) {
            try {
                lines.remove(0);

                boolean start = false;

                ZonedDateTime timeAfter6Minutes = null;
                double avgExecutionTime = 0.0;
                int totalExecTime = 0;
                int execTime = 0;
                int jobExecCnt = 0;

                int jobSuccessCnt = 0;
                int jobFailureCnt = 0;
                int jobPendingCnt = 0;
                int jobAbortCnt = 0;
                int jobInProcessCnt = 0;
                int jobErrorCnt = 0;

                Map<String,Double> execMap = new LinkedHashMap<>();
                Map<String,Double> jobReqMap = new LinkedHashMap<>();
                Map<String,String> jobStatusMap = new LinkedHashMap<>();

                int recent10jobCnt = 0;

                double totalTimePeriod = 0.0;
                // Holds up to ten 'name@timestamp' entries, oldest first, later counted per name.
                Stack<String> stack = new Stack<String>();

                String processName = null;
                ZonedDateTime ct = null;

                // Timestamp of the latest job row, used as the end point of the uptime in section
                // 1.
                String endTime 		= null;

                List<List<String>> atomDetailsList = new ArrayList<>();

                for(String line : lines) {

                    // Separator lines only advance the section count and are never parsed as data.
                    if(line.contains(";;;;;;;;")) {
                        sections++;
                        continue;
                    }

                    if(sections == 1) {
                        // calculating with start time and end time to get the atom uptime. In case if atom is down, atom details list will be empty.
                        long hours = calculateTimePeriod(lines.get(0).split(",")[0], endTime);
                        // Recomputed for every atom row from the first remaining line to the last
                        // job timestamp; Duration.toHours truncates, so 10:00 to 11:59 gives 1.
                        boomiData.setTimeDuration(String.valueOf(hours));
                        processAtomDetails(atomDetailsList, line, boomiData);
                        continue;
                    }

                    if(sections == 2) {
                        processAtomConnectorDetails(boomiData);
                        continue;
                    }

                    try {
                        String[] tokens 	= line.split(",");

                        // A row with fewer than three fields, such as a blank line, is skipped.
                        if(tokens.length < 3) {
                            continue;
                        }

                        // Fields used: 0 ISO timestamp, 1 execution time as an int, 2 status, 5
                        // process id, 6 process name. A row with three to six fields throws here,
                        // is logged by the inner catch and skipped.
                        processName  		= tokens[6];
                        String ts 			= tokens[0];

                        endTime    			= ts;

                        ct					= ZonedDateTime.parse(ts, DateTimeFormatter.ISO_DATE_TIME);

                        execTime 			= Integer.parseInt(tokens[1]);
                        totalTimePeriod   += execTime;


                        String jobStatus = tokens[2]; // 2 -> job status

                        // Overwritten on each row, so the id from the last parsed row remains.
                        boomiData.setProcessId(tokens[5]);

                        // The first job row opens the first window, which ends six minutes after
                        // its timestamp.
                        if(!start) {
                            start 				= true;
                            timeAfter6Minutes 	= calculateTimeAfter6Minutes(ts);
                        } else {
                            ZonedDateTime currentTime = ZonedDateTime.parse(ts, DateTimeFormatter.ISO_DATE_TIME);

                            // Example: rows at 10:00, 10:03 and 10:07 give a window ending 10:06;
                            // 10:03 is added to it, while 10:07 closes it, stores its totals under
                            // the 10:06 key and opens a window ending 10:13 that it counts in.
                            if(!currentTime.isBefore(timeAfter6Minutes)) {
                                // The average is recomputed only when the window's total is
                                // positive; otherwise it stays at the 0.0 of the reset below.
                                if(totalExecTime > 0) {
                                    avgExecutionTime = avgJobExecTime(totalExecTime, jobExecCnt);
                                }

                                // Keys are the ZonedDateTime string of the window end, and
                                // LinkedHashMap keeps windows in the order they close. Status
                                // values join six counts with '=' in the order success, fail,
                                // pending, aborted, error, inprocess.
                                execMap.put(timeAfter6Minutes+"", avgExecutionTime);
                                jobReqMap.put(timeAfter6Minutes+"", jobExecCnt+0d);
                                jobStatusMap.put(timeAfter6Minutes+"", jobSuccessCnt+"="+jobFailureCnt+"="+jobPendingCnt+"="+jobAbortCnt+"="+jobErrorCnt+"="+jobInProcessCnt);

                                timeAfter6Minutes = calculateTimeAfter6Minutes(ts);

                                avgExecutionTime 		= 0.0;
                                totalExecTime 	 		= 0;
                                jobExecCnt 				= 0;

                                jobSuccessCnt 			= 0;
                                jobFailureCnt 			= 0;
                                jobPendingCnt 			= 0;
                                jobAbortCnt   			= 0;
                                jobInProcessCnt 		= 0;
                                jobErrorCnt		  		= 0;
                            }
                        }

                        // Each job row counts once, wholly, in the window it falls in.
                        totalExecTime 		+= execTime;
                        jobExecCnt++;

                        if(JobStatus.COMPLETE.getJobStatus().equalsIgnoreCase(jobStatus)) {

                            jobSuccessCnt++;
                        }
                        if(JobStatus.FAIL.getJobStatus().equalsIgnoreCase(jobStatus)) {
                            jobFailureCnt++;
                        }
                        if(JobStatus.PENDING.getJobStatus().equalsIgnoreCase(jobStatus)) {
                            jobPendingCnt++;
                        }
                        if(JobStatus.ABORTED.getJobStatus().equalsIgnoreCase(jobStatus)) {
                            jobAbortCnt++;
                        }
                        if(JobStatus.ERROR.getJobStatus().equalsIgnoreCase(jobStatus)) {
                            jobErrorCnt++;
                        }
                        if(JobStatus.INPROCESS.getJobStatus().equalsIgnoreCase(jobStatus)) {
                            // inprocess
                            jobInProcessCnt++;
                        }

                        // The first ten rows fill the stack; after that each row goes through
                        // updateLatestTenJobs.
                        if(recent10jobCnt < 10) {
                            stack.add(processName + "@" + ts);
                        } else {
                            updateLatestTenJobs(ct, stack, processName, ts);
                        }

                        recent10jobCnt++;

                    } catch(Exception e) {
                        s_logger.error("error while parsing boomi data: "+ ExceptionUtil.getDetails(e));
                        // do nothing.... Continue further
                    }
                }

                // The first atom row is dropped before the list is stored; the list stays unset
                // when section 1 had no rows.
                if(!atomDetailsList.isEmpty()) {
                    atomDetailsList.remove(0);
                    boomiData.setAtomDetailsList(atomDetailsList);
                }

                if(totalExecTime > 0) {
                    avgExecutionTime = avgJobExecTime(totalExecTime, jobExecCnt);
                }

                // Flushes the window still open after the last row. With no job rows,
                // timeAfter6Minutes is null and the key becomes the string 'null'.
                execMap.put(timeAfter6Minutes+"", avgExecutionTime);
                jobReqMap.put(timeAfter6Minutes+"", jobExecCnt+0d);
                jobStatusMap.put(timeAfter6Minutes+"", jobSuccessCnt+"="+jobFailureCnt+"="+jobPendingCnt+"="+jobAbortCnt+"="+jobErrorCnt+"="+jobInProcessCnt);

                boomiData.setExecMap(execMap);
                boomiData.setJobReqMap(jobReqMap);
                boomiData.setJobStatusMap(jobStatusMap);
                boomiData.setTotalTimePeriod(totalTimePeriod);

                // Counts occurrences of each process name among the kept entries; the name is the
                // text before the first '@'.
                Map<String, Integer> recentJobs = new HashMap<>();
                for(String s : stack) {
                    String jobName = s.split("@")[0];

                    int cnt = 1;
                    if(recentJobs.containsKey(jobName)) {
                        cnt = recentJobs.get(jobName)+1;
                    }

                    recentJobs.put(jobName, cnt);
                }

                boomiData.setRecentTenJobs(recentJobs);

            } catch(Exception e) {
                s_logger.error("error in processLines method while parsing boomi data: "+ ExceptionUtil.getDetails(e));
            }
        } else {
            s_logger.info("boomi data is either null or empty");
        }

        return boomiData;
    }

    /**
     * Skips a row with fewer than ten comma-separated fields and copies fields 0 to 9 in order, field
     * 8 being the atom id. The list collects every row and the atom map every row after the first,
     * the section's header, which processLines drops from the list too.
     */
    public  static void processAtomDetails(List<List<String>> atomDetailsList, String line, BoomiData boomiData) {

        String[] data = line.split(",");
        if(data.length < 10) {
            return;
        }
        String atomID = data[8];

        Map<String, List<String>> map = boomiData.getAtomDetailsMap() == null ? new LinkedHashMap<>() : boomiData.getAtomDetailsMap();
        List<String> atomDetails = new ArrayList<>();
        atomDetails.add(data[0]);
        atomDetails.add(data[1]);
        atomDetails.add(data[2]);
        atomDetails.add(data[3]);
        atomDetails.add(data[4]);
        atomDetails.add(data[5]);
        atomDetails.add(data[6]);
        atomDetails.add(data[7]);
        atomDetails.add(atomID);
        atomDetails.add(data[9]);

        if(!atomDetailsList.isEmpty()) {
            map.put(atomID, atomDetails);
        }
        boomiData.setAtomDetailsMap(map);
        atomDetailsList.add(atomDetails);
    }

    /**
     * Stores a fixed one-element connector list; no input line is read.
     */
    public static void processAtomConnectorDetails(BoomiData boomiData) {

        List<String> connectorDetails = new ArrayList<>();
        connectorDetails.add("connector type,Action Type,type,1,2");
        boomiData.setAtomConnectorDetails(connectorDetails);
    }


    /**
     * Parses an ISO date-time and adds six minutes, giving the end of a job window.
     */
    private static ZonedDateTime calculateTimeAfter6Minutes(String ts) {

        ZonedDateTime startTime = ZonedDateTime.parse(ts, DateTimeFormatter.ISO_DATE_TIME);
        return startTime.plusMinutes(6); // increment date time with 6 minutes interval
    }

    /**
     * The division is done in double, so 7 over 2 gives 3.5. Callers reach it only when
     * totalExecTime is positive.
     */
    private static double avgJobExecTime(int totalExecTime, int jobExecCnt) {

        return (double) totalExecTime / jobExecCnt;
    }

    /**
     * Appends the new job, dropping the oldest entry, only if its timestamp is not before the
     * newest kept entry; an older row leaves the stack as it is.
     */
    private static void updateLatestTenJobs(ZonedDateTime ct, Stack<String> mostRecentTenJob, String processName, String ts) {

        String stackTime = mostRecentTenJob.get(mostRecentTenJob.size() - 1);

        ZonedDateTime st = ZonedDateTime.parse(stackTime.split("@")[1], DateTimeFormatter.ISO_DATE_TIME);

        if(ct.isAfter(st) || ct.isEqual(st)) {
            mostRecentTenJob.remove(0);
            mostRecentTenJob.add(processName + "@" + ts);
        }
    }

    /**
     * Whole hours between two ISO date-times; a null or unparsable value throws.
     */
    private static long calculateTimePeriod(String startTime, String endTime) {

        ZonedDateTime zoneStartTime = ZonedDateTime.parse(startTime, DateTimeFormatter.ISO_DATE_TIME);
        ZonedDateTime zoneEndTime = ZonedDateTime.parse(endTime, DateTimeFormatter.ISO_DATE_TIME);

        return Duration.between(zoneStartTime,zoneEndTime).toHours();
    }
}
