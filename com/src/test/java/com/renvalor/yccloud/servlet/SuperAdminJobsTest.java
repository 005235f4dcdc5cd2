/*
 * Checks two jobs that write super-admin memberships into user_org. Each test starts from three
 * users and five memberships, runs one job to completion and compares the whole table as one
 * string.
 */
package com.renvalor.yccloud.servlet;

import static com.renvalor.dao.TestDB.query;
import static com.renvalor.dao.TestDB.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.entity.User;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Role 1 is SUPER_ADMIN and role 2 MEMBER, as schema.sql seeds them.
class SuperAdminJobsTest {

	@BeforeEach
	void addMemberships() throws Exception {
		sql("DELETE FROM user_org; DELETE FROM users");
		sql("INSERT INTO users (user_id, email) VALUES (101, 'sa1@example.com'), (102, 'sa2@example.com'), (103, 'member@example.com')");
		sql("INSERT INTO user_org (user_id, org_id, role_id) VALUES (101, 1, 1), (102, 2, 1), (101, 9, 2), (103, 9, 2), (103, 2, 2)");
	}

	/**
	 * join blocks until the job returns, so the assertion reads the table only after all of the
	 * job's writes.
	 */
	private static void run(Runnable job) throws InterruptedException {
		Thread thread = new Thread(job);
		thread.start();
		thread.join();
	}

	private static String memberships() throws Exception {
		return query("SELECT LISTAGG(user_id || ':' || org_id || ':' || role_id || ':' || invite_accepted || ':' || COALESCE(invite_token, '-'), ' ') WITHIN GROUP (ORDER BY user_id, org_id) FROM user_org");
	}

	@Test
	void newTeamGetsEverySuperAdmin() throws Exception {
		run(new AddSuperAdminToTeamAsyncProcessor(9));
		// In org 9, 101's role-2 row becomes role 1 and keeps a null token, 102 gets a new row
		// with token n/a, and 103 is unchanged.
		assertEquals("101:1:1:TRUE:- 101:9:1:TRUE:- 102:2:1:TRUE:- 102:9:1:TRUE:n/a 103:2:2:TRUE:- 103:9:2:TRUE:-", memberships());
	}

	@Test
	void userBecomesSuperAdminOfEveryTeam() throws Exception {
		// User 101 gains a new role-1 row in org 2 with token n/a, and its role-2 row in org 9 is
		// raised to role 1.
		run(new SuperAdminOrgMapperAsyncProcessor(new User(101, "sa1@example.com", null, null, true)));
		assertEquals("101:1:1:TRUE:- 101:2:1:TRUE:n/a 101:9:1:TRUE:- 102:2:1:TRUE:- 103:2:2:TRUE:- 103:9:2:TRUE:-", memberships());
	}
}
