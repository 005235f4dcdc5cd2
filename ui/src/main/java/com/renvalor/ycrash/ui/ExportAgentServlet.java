/*
 * Streams a platform-specific agent binary to the client as a file download, answering GET and
 * POST the same way. Requests that SecurityUtil.isTightSecure flags are forwarded to the error
 * page instead. The file path is relative to the process working directory and is chosen from the
 * "at" parameter. Any failure is logged; one before the download starts, such as a missing file,
 * answers 500.
 */
package com.renvalor.ycrash.ui;

import com.renvalor.util.ExceptionUtil;
import com.renvalor.util.SecurityUtil;
import com.renvalor.util.UserErrorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportAgentServlet extends HttpServlet {

	private static final Logger s_logger = LogManager.getLogger(ExportAgentServlet.class);

	/**
	 * Request parameter naming the platform; only "windows" or "mac" change the choice, and any
	 * other value or none gives the Linux binary.
	 */
	public static final String AGENT_TYPE = "at";
	public static final String SECURITY_MSG = "Sorry! This page is disabled for security reasons.";

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doProcess(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doProcess(request, response);
	}

	public void doProcess(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			if (SecurityUtil.isTightSecure(request)) {
				UserErrorUtil.setErrorMsgInRequest(SECURITY_MSG, request);
				request.getRequestDispatcher("/error.jsp").forward(request, response);
				// Stops here so nothing is written after the forward.
				return;
			}

			// Pick the agent binary by platform; Linux is the default
			StringBuilder sb = new StringBuilder("agent").append(File.separator);
			// Linux and mac keep these defaults; only the Windows branch overrides them. Example:
			// at=MAC matches case-insensitively, giving agent/mac/yc named yc.
			String contentType = "text/x-shellscript";
			String fileName = "yc";

			String agentType = request.getParameter(AGENT_TYPE);
			if ("windows".equalsIgnoreCase(agentType)) {
				sb.append("windows").append(File.separator).append("yc.exe");
				contentType = "application/x-msdownload";
				fileName = "yc.exe";
			} else if ("mac".equalsIgnoreCase(agentType)) {
				sb.append("mac").append(File.separator).append("yc");
			} else {
				sb.append("linux").append(File.separator).append("yc");
			}

			// Headers are set before getOutputStream so they reach the client ahead of the body.
			response.setContentType(contentType);
			response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");

			OutputStream out = response.getOutputStream();
			try (FileInputStream fis = new FileInputStream(sb.toString())) {
				int bytes;
				// Copies one byte per call until read returns -1 at end of file.
				while ((bytes = fis.read()) != -1) {
					out.write(bytes);
				}

				out.flush();
				out.close();
			}
		} catch (Exception e) {
			// Output already written stays sent; otherwise the client gets an error status.
			s_logger.error("Failed to export agent file - " + ExceptionUtil.getDetails(e));
			if (!response.isCommitted()) {
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
}
