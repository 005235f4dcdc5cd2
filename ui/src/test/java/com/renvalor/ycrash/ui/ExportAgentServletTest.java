/*
 * Calls the agent-download servlet with mock GET requests and compares each download byte for byte
 * with the agent file on disk, using paths relative to the working directory. A second test sets
 * yc.tightSecure and checks that the servlet forwards to the error page instead.
 */
package com.renvalor.ycrash.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvalor.util.UserErrorUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

// Runs in stubs/, which holds the agent stand-ins.
class ExportAgentServletTest {

	private MockHttpServletResponse download(String agentType) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/agent");
		// A null type leaves the parameter unset, and the servlet then serves the Linux agent.
		if (agentType != null) {
			request.setParameter(ExportAgentServlet.AGENT_TYPE, agentType);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExportAgentServlet().doGet(request, response);
		return response;
	}

	@Test
	void sendsTheAgentOfThePlatform() throws Exception {
		MockHttpServletResponse windows = download("windows");
		assertEquals("application/x-msdownload", windows.getContentType());
		assertEquals("attachment; filename=\"yc.exe\"", windows.getHeader("Content-Disposition"));
		assertArrayEquals(Files.readAllBytes(Paths.get("agent/windows/yc.exe")), windows.getContentAsByteArray());

		MockHttpServletResponse linux = download(null);
		assertEquals("attachment; filename=\"yc\"", linux.getHeader("Content-Disposition"));
		assertArrayEquals(Files.readAllBytes(Paths.get("agent/linux/yc")), linux.getContentAsByteArray());
	}

	@Test
	void tightSecurityForwardsToTheErrorPage() throws Exception {
		// The property is JVM-wide, so finally clears it even when an assertion fails, and later
		// tests do not see tight security.
		System.setProperty("yc.tightSecure", "true");
		try {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", "/agent");
			MockHttpServletResponse response = new MockHttpServletResponse();
			new ExportAgentServlet().doGet(request, response);
			assertEquals("/error.jsp", response.getForwardedUrl());
			// The error page reads its text from the ERROR_MSG request attribute, and no agent
			// bytes are written.
			assertEquals(ExportAgentServlet.SECURITY_MSG, request.getAttribute(UserErrorUtil.ERROR_MSG));
			assertEquals(0, response.getContentAsByteArray().length);
		} finally {
			System.clearProperty("yc.tightSecure");
		}
	}
}
