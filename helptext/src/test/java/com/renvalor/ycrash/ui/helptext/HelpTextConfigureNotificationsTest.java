/*
 * Checks that each constant's help text ends with the same anchor to the webhook notification help
 * page, and that CONFIGURE_NOTIFICATION's text opens with its expected sentence.
 */
package com.renvalor.ycrash.ui.helptext;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HelpTextConfigureNotificationsTest {

    @Test
    void helpTextEndsWithItsHelpLink() {
        for (HelpTextConfigureNotifications helpText : HelpTextConfigureNotifications.values()) {
            assertTrue(helpText.getHelpText().endsWith("webhook-notification.html\" class=\"hyperlink underline\" target=\"-blank\">'help?'</a>"));
        }
        assertTrue(HelpTextConfigureNotifications.CONFIGURE_NOTIFICATION.getHelpText().startsWith("Use this feature to send notification emails"));
    }
}
