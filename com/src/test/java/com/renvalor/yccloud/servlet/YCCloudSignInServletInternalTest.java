/*
 * Drives the sign-in servlet with mock requests against the test database while GreenMail catches
 * outgoing mail. Each test starts from empty tables and inserts a user whose password column holds
 * a Base64-encoded MD5 hex digest or plain text. It then posts form parameters through signIn and
 * reads the JSON answer. The tests check the pbkdf2$ upgrade, the session user, trial rows,
 * remember-me, academy redirects and unverified users, and one test runs the folder sync for an
 * org instead.
 */
package com.renvalor.yccloud.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.renvalor.dao.TestDB.query;
import static com.renvalor.dao.TestDB.sql;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.renvalor.entity.User;
import com.renvalor.util.CodecUtil;
import com.renvalor.util.SignupInitManager;
import com.renvalor.util.SignupUtil;
import com.renvalor.ycrash.api.SyncDBWithFSThread;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

// The surefire configuration points yc.db.url at an in-memory database and yc.smtp.port at GreenMail.
class YCCloudSignInServletInternalTest {

	/**
	 * Receives each mail the servlet sends over SMTP, so tests can count and read them.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	/**
	 * These fields hold the last signIn exchange, so a test can still read its session and cookies
	 * afterwards.
	 */
	private MockHttpServletRequest request;
	private MockHttpServletResponse response;

	@BeforeEach
	void emptyTables() throws Exception {
		sql("DELETE FROM users; DELETE FROM cloud_trial; DELETE FROM academy_payment; DELETE FROM user_org; DELETE FROM incident");
	}

	/**
	 * The generated user_id is read back by email, so each email used in one test must be unique;
	 * the boolean is concatenated in as true or false.
	 */
	private static int addUser(String email, String storedPassword, boolean verified) throws Exception {
		sql("INSERT INTO users (email, name, password, verified) VALUES ('" + email + "', 'Ann', '" + storedPassword + "', " + verified + ")");
		return Integer.parseInt(query("SELECT user_id FROM users WHERE email = '" + email + "'"));
	}

	/**
	 * The 32-character MD5 hex string, taken as bytes, becomes 44 Base64 characters, the legacy
	 * form the servlet accepts and then upgrades.
	 */
	private static String stored(String password) throws Exception {
		return Base64.getEncoder().encodeToString(CodecUtil.md5Hex(password).getBytes());
	}

	/**
	 * Parameters come as name, value pairs, so an odd count throws on params[i + 1]; each call
	 * uses a new servlet and replaces both fields.
	 */
	private JsonObject signIn(String... params) throws Exception {
		request = new MockHttpServletRequest("POST", "/yc-signin");
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		response = new MockHttpServletResponse();
		new YCCloudSignInServletInternal().doPost(request, response);
		return JsonParser.parseString(response.getContentAsString()).getAsJsonObject();
	}

	@Test
	void rightPasswordSignsInAndRecordsTheTrialOnce() throws Exception {
		int userId = addUser("ann@example.com", stored("s3cret"), true);
		signIn("emailId", "ann@example.com", "password", "s3cret");
		// The MD5 digest was replaced by a salted one, which the second sign-in checks.
		assertTrue(query("SELECT password FROM users WHERE user_id = " + userId).startsWith("pbkdf2$"));
		JsonObject answer = signIn("emailId", "ann@example.com", "password", "s3cret");

		assertTrue(answer.get("status").getAsBoolean());
		assertEquals("./calendar.jsp", answer.get("redirectTo").getAsString());
		assertEquals(userId, ((User) request.getSession().getAttribute(SignupInitManager.USER)).getUserId());
		// The user signed in twice but has one CLOUD trial row, so a repeat sign-in adds no second
		// row.
		assertEquals("1", query("SELECT COUNT(*) FROM cloud_trial WHERE user_id = " + userId + " AND app = 'CLOUD'"));
	}

	@Test
	void refusedSignIns() throws Exception {
		addUser("ann@example.com", stored("s3cret"), true);
		JsonObject wrong = signIn("emailId", "ann@example.com", "password", "guess");
		assertEquals(false, wrong.get("status").getAsBoolean());
		assertEquals("Sorry! Your password is incorrect", wrong.get("message").getAsString());
		// Sending the stored column value itself as the password is refused.
		assertEquals(false, signIn("emailId", "ann@example.com", "password", stored("s3cret")).get("status").getAsBoolean());

		assertEquals("Sorry! Your account doesn't exist", signIn("emailId", "bob@example.com", "password", "s3cret").get("message").getAsString());
		assertEquals("Please enter your email", signIn("emailId", "", "password", "s3cret").get("message").getAsString());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	void plainTextPasswordIsReplacedByItsDigest() throws Exception {
		// A plain-text password is accepted and replaced by a pbkdf2$ digest. That digest is then
		// refused as a password, while the plain one still works.
		int userId = addUser("ann@example.com", "s3cret", true);
		assertTrue(signIn("emailId", "ann@example.com", "password", "s3cret").get("status").getAsBoolean());
		String digest = query("SELECT password FROM users WHERE user_id = " + userId);
		assertTrue(digest.startsWith("pbkdf2$"));
		assertEquals(false, signIn("emailId", "ann@example.com", "password", digest).get("status").getAsBoolean());
		assertTrue(signIn("emailId", "ann@example.com", "password", "s3cret").get("status").getAsBoolean());
	}

	@Test
	void unverifiedUserIsMailedTheLink() throws Exception {
		int userId = addUser("ann@example.com", stored("s3cret"), false);
		JsonObject answer = signIn("emailId", "ann@example.com", "password", "s3cret");

		// An unverified user still gets status true, but the message carries a resend link and one
		// mail holds the verify link with the userId and isAcademy=false.
		assertTrue(answer.get("status").getAsBoolean());
		assertTrue(answer.get("message").getAsString().contains("<span id=\"resend-link\">ann@example.com</span>"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("ann@example.com", mails[0].getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mails[0]).contains("/yc-verify?userId=" + userId + "&isAcademy=false"));
	}

	@Test
	void rememberMeSetsTheCookieAndStoresItsId() throws Exception {
		int userId = addUser("ann@example.com", stored("s3cret"), true);
		signIn("emailId", "ann@example.com", "password", "s3cret", "rememberMe", "true");

		assertNotNull(response.getCookie(SignupUtil.REMEMBER_ME_COOKIE));
		// 2592000 seconds is thirty days, and the cookie value must equal users.cookie_id.
		assertEquals(2592000, response.getCookie(SignupUtil.REMEMBER_ME_COOKIE).getMaxAge());
		assertEquals(response.getCookie(SignupUtil.REMEMBER_ME_COOKIE).getValue(), query("SELECT cookie_id FROM users WHERE user_id = " + userId));
	}

	@Test
	void academyRedirects() throws Exception {
		int userId = addUser("ann@example.com", stored("s3cret"), true);
		// isAcademyCheckout leads to checkout, and once an active academy_payment row exists,
		// isAcademy leads to the course page.
		assertEquals("./ac-landing-page-checkout.jsp", signIn("emailId", "ann@example.com", "password", "s3cret", "isAcademyCheckout", "true").get("redirectTo").getAsString());

		sql("INSERT INTO academy_payment (user_id, active) VALUES (" + userId + ", TRUE)");
		assertEquals("./ac-course-java-performance.jsp", signIn("emailId", "ann@example.com", "password", "s3cret", "isAcademy", "true").get("redirectTo").getAsString());
	}

	@Test
	void syncRecordsNewIncidentFoldersAndDropsVanishedOnes() throws Exception {
		// Org 7 gets a database row for a folder 'gone' that has no directory, a timestamped
		// directory holding gc.log, and an empty directory. All of them sit under yc.data.dir,
		// with the org id as the first path part.
		int userId = addUser("ann@example.com", stored("s3cret"), true);
		sql("INSERT INTO user_org (user_id, org_id, role_id) VALUES (" + userId + ", 7, 2)");
		sql("INSERT INTO incident (org_id, folder) VALUES (7, 'gone')");
		File incident = new File(System.getProperty("yc.data.dir"), "7/2025-01-27-10-00");
		incident.mkdirs();
		Files.write(new File(incident, "gc.log").toPath(), "gc".getBytes());
		new File(System.getProperty("yc.data.dir"), "7/empty").mkdirs();

		MockHttpServletRequest syncRequest = new MockHttpServletRequest();
		MockHttpSession session = new MockHttpSession();
		session.setAttribute(SignupInitManager.USER, new User(userId, "ann@example.com", "Ann", null, true));
		syncRequest.setSession(session);
		new SyncDBWithFSThread(syncRequest).run();

		// Only the folder with a file remains: the 'gone' row is dropped and the empty directory
		// is not recorded.
		assertEquals("2025-01-27-10-00", query("SELECT LISTAGG(folder) FROM incident WHERE org_id = 7"));
	}
}
