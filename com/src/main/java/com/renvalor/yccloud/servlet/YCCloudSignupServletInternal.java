/*
 * Builds a verification link from the current request's scheme, server name, port and context
 * path, and mails it as plain text through Jakarta Mail. The user id and both academy flags travel
 * in the link as query parameters.
 */
package com.renvalor.yccloud.servlet;

import com.renvalor.util.TextBuilder;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class YCCloudSignupServletInternal {

    /** Page of the larger program that the verification link opens. */
    public final static String VERIFY_URL = "/yc-verify";

    /**
     * Mails the user a link back to this application that verifies the account, through the SMTP
     * server of the settings yc.smtp.host and yc.smtp.port.
     */
    public static void sendVerificationLink(String email, String name, int userId, HttpServletRequest request,
            boolean isAcademy, boolean isAcademyCheckout) throws MessagingException {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("name", name);
        // The port is always written, even a default one; user 7 with only isAcademy set ends in
        // /yc-verify?userId=7&isAcademy=true&isAcademyCheckout=false.
        inputMap.put("link", request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
            + request.getContextPath() + VERIFY_URL + "?userId=" + userId + "&isAcademy=" + isAcademy
            + "&isAcademyCheckout=" + isAcademyCheckout);

        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("yc.smtp.host", "localhost"));
        // The SMTP settings are read on each call, so a changed system property takes effect with
        // the next mail.
        props.put("mail.smtp.port", System.getProperty("yc.smtp.port", "8025"));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        // The sender domain follows the server name of the request, so it changes with the host
        // the user reached.
        message.setFrom("noreply@" + request.getServerName());
        message.setRecipients(Message.RecipientType.TO, email);
        message.setSubject("Verify your account");
        message.setText(TextBuilder.buildText("Hi @{name},\n\nPlease verify your account by opening this link:\n@{link}\n", inputMap));
        // Transport.send connects, sends and closes in one call, and its MessagingException passes
        // to the caller.
        Transport.send(message);
    }
}
