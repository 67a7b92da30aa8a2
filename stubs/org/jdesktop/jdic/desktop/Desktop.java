/*
 * Stand-in for the Desktop class of JDIC (JDesktop Integration Components),
 * which is not served: only Desktop.mail(Message), which graph.AboutWindow
 * calls. It hands the mail to the desktop's mailer through java.awt.Desktop
 * as a mailto: URI; where the platform has no mailer, java.awt.Desktop throws.
 * A mailto: URI carries no files, so the attachments' paths are added to the body.
 */
package org.jdesktop.jdic.desktop;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

public class Desktop {

    public static void mail(Message message) throws IOException {
        String to = "";
        for (String addr : message.toAddrs)
            to += (to.length() == 0 ? "" : ",") + addr;
        String body = message.body;
        for (String file : message.attachments)
            body += "\n\nAttachment: " + file;
        URI uri = URI.create("mailto:" + to + "?subject=" + encode(message.subject) + "&body=" + encode(body));
        java.awt.Desktop.getDesktop().mail(uri);
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }
}
