/*
 * Runs as its own thread and, for each team of the session's user, compares incident folders on
 * disk with incident rows, inserting or deleting rows until they match. The user is taken from the
 * session in the constructor, on the request thread, so run() never touches the request. All work
 * in run() shares one connection, and an exception in any team stops the remaining teams and is
 * only logged.
 */
package com.renvalor.ycrash.api;

import com.renvalor.dao.DBConnection;
import com.renvalor.entity.User;
import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.SignupInitManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Brings the database in line with the disk for the signed-in user's teams: each folder under
 * <data directory>/<team id>/ that holds files is one incident. The data directory is the
 * setting yc.data.dir.
 */
public class SyncDBWithFSThread extends Thread {

    private static final Logger s_logger = LogManager.getLogger(SyncDBWithFSThread.class);

    private final User user;

    public SyncDBWithFSThread(HttpServletRequest request) {
        // Reading the user here means run() needs no request object, since the container may reuse
        // that object once the response ends.
        this.user = (User) request.getSession().getAttribute(SignupInitManager.USER);
    }

    @Override
    public void run() {
        try (Connection con = DBConnection.getConnection()) {
            // Team ids are gathered and this result set closed before any syncing, so syncTeam's
            // statements never run while this query is still open on the shared connection.
            List<Integer> orgIds = new ArrayList<>();
            try (PreparedStatement ps = con.prepareStatement("SELECT org_id FROM user_org WHERE user_id = ?")) {
                ps.setInt(1, user.getUserId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        orgIds.add(rs.getInt(1));
                    }
                }
            }
            for (int orgId : orgIds) {
                syncTeam(con, orgId);
            }
        } catch (Exception e) {
            s_logger.error("Failed to sync incidents of user " + user.getUserId() + " - " + ExceptionUtil.getDetails(e));
        }
    }

    private void syncTeam(Connection con, int orgId) throws Exception {
        Set<String> onDisk = new HashSet<>();
        // Looks in <data dir>/<orgId>; listFiles returns null when that directory is missing or
        // unreadable, and the loop below treats that as no folders.
        File[] folders = new File(System.getProperty("yc.data.dir", "yc-data"), String.valueOf(orgId)).listFiles(File::isDirectory);
        for (File folder : folders == null ? new File[0] : folders) {
            File[] files = folder.listFiles(File::isFile);
            // A folder with no plain files, even if it holds subfolders, doesn't count as an
            // incident, so its row is deleted further down.
            if (files != null && files.length > 0) {
                onDisk.add(folder.getName());
            }
        }
        Set<String> inDb = new HashSet<>();
        try (PreparedStatement ps = con.prepareStatement("SELECT folder FROM incident WHERE org_id = ?")) {
            ps.setInt(1, orgId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    inDb.add(rs.getString(1));
                }
            }
        }
        // Inserts run first, then deletes; for example, disk {a, b} against rows {b, c} inserts a,
        // deletes c and leaves b.
        for (String folder : onDisk) {
            if (!inDb.contains(folder)) {
                update(con, "INSERT INTO incident (org_id, folder) VALUES (?, ?)", orgId, folder);
                s_logger.info("Recorded incident " + folder + " of team " + orgId);
            }
        }
        for (String folder : inDb) {
            if (!onDisk.contains(folder)) {
                // Each change is its own statement under JDBC's default auto-commit, so a failure
                // midway keeps the changes already made.
                update(con, "DELETE FROM incident WHERE org_id = ? AND folder = ?", orgId, folder);
                s_logger.info("Dropped incident " + folder + " of team " + orgId + ", its folder is gone");
            }
        }
    }

    /**
     * Both SQL strings passed here bind the org id first and the folder second.
     */
    private static void update(Connection con, String sql, int orgId, String folder) throws Exception {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, orgId);
            ps.setString(2, folder);
            ps.executeUpdate();
        }
    }
}
