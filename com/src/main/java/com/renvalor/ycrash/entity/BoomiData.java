/*
 * Holds a parsed dump's results in plain fields, each with a getter and a setter and no logic
 * tying them together. Setters store the given reference and getters return it, so a caller that
 * changes a returned list or map changes this object's data. Every field except totalTimePeriod
 * stays null until it is set.
 */
package com.renvalor.ycrash.entity;

import java.util.List;
import java.util.Map;

/**
 * Summary of a Boomi dump, filled by BoomiParser.
 */
public class BoomiData {

    private String timeDuration;
    private String processId;
    /**
     * atomDetailsList and atomDetailsMap are set separately, and setting one leaves the other as
     * it was.
     */
    private List<List<String>> atomDetailsList;
    private Map<String, List<String>> atomDetailsMap;
    private List<String> atomConnectorDetails;
    /**
     * These maps hold boxed Double values, so an entry can be null as well as a number.
     */
    private Map<String, Double> execMap;
    private Map<String, Double> jobReqMap;
    private Map<String, String> jobStatusMap;
    /**
     * As a primitive double, an unset value reads as 0.0 and can't be told apart from a real zero.
     */
    private double totalTimePeriod;
    /**
     * Nothing here limits the map's size; it holds whatever the caller sets.
     */
    private Map<String, Integer> recentTenJobs;

    public String getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(String timeDuration) {
        this.timeDuration = timeDuration;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public List<List<String>> getAtomDetailsList() {
        return atomDetailsList;
    }

    public void setAtomDetailsList(List<List<String>> atomDetailsList) {
        this.atomDetailsList = atomDetailsList;
    }

    public Map<String, List<String>> getAtomDetailsMap() {
        return atomDetailsMap;
    }

    public void setAtomDetailsMap(Map<String, List<String>> atomDetailsMap) {
        this.atomDetailsMap = atomDetailsMap;
    }

    public List<String> getAtomConnectorDetails() {
        return atomConnectorDetails;
    }

    public void setAtomConnectorDetails(List<String> atomConnectorDetails) {
        this.atomConnectorDetails = atomConnectorDetails;
    }

    public Map<String, Double> getExecMap() {
        return execMap;
    }

    public void setExecMap(Map<String, Double> execMap) {
        this.execMap = execMap;
    }

    public Map<String, Double> getJobReqMap() {
        return jobReqMap;
    }

    public void setJobReqMap(Map<String, Double> jobReqMap) {
        this.jobReqMap = jobReqMap;
    }

    public Map<String, String> getJobStatusMap() {
        return jobStatusMap;
    }

    public void setJobStatusMap(Map<String, String> jobStatusMap) {
        this.jobStatusMap = jobStatusMap;
    }

    public double getTotalTimePeriod() {
        return totalTimePeriod;
    }

    public void setTotalTimePeriod(double totalTimePeriod) {
        this.totalTimePeriod = totalTimePeriod;
    }

    public Map<String, Integer> getRecentTenJobs() {
        return recentTenJobs;
    }

    public void setRecentTenJobs(Map<String, Integer> recentTenJobs) {
        this.recentTenJobs = recentTenJobs;
    }
}
