/*
 * Holds fixed HTML help text for the notification-email and webhook options, one string per
 * constant, with each ending in a help anchor link; callers read it through getHelpText.
 */
package com.renvalor.ycrash.ui.helptext;

public enum HelpTextConfigureNotifications {
    CONFIGURE_NOTIFICATION("Use this feature to send notification emails when new incidents are reported." +
            "<a href=\"https://docs.product.example/integration/notifications/webhook-notification.html\" class=\"hyperlink underline\" target=\"-blank\">'help?'</a>"),
    WEBHOOK_NOTIFICATION("Webhook notifications allow you to receive real-time incident alerts and data " +
            "from yCrash Server to a designated endpoint URL." +
            "<a href=\"https://docs.product.example/integration/notifications/webhook-notification.html\" class=\"hyperlink underline\" target=\"-blank\">'help?'</a>");

    /**
     * Set only by the constructor, so each constant always returns the same markup; it is raw HTML
     * and shows as a link only if rendered unescaped.
     */
    private String helpText;

    private HelpTextConfigureNotifications(String helpText){
        this.helpText = helpText;
    }

    public String getHelpText() {
        return this.helpText;
    }
}
