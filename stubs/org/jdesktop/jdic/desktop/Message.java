/*
 * Stand-in for the Message class of JDIC (JDesktop Integration Components),
 * which is not served: only the members the project calls (graph.AboutWindow's
 * licence request), a mail to be handed to the desktop's mailer by Desktop.mail.
 */
package org.jdesktop.jdic.desktop;

import java.util.ArrayList;
import java.util.List;

public class Message {

    List<String> toAddrs = new ArrayList<String>();
    List<String> attachments = new ArrayList<String>();
    String subject = "";
    String body = "";

    public void setToAddrs(List<String> toAddrs) {
        this.toAddrs = new ArrayList<String>(toAddrs);
    }

    /** Paths of the files to attach. */
    public void setAttachments(List<String> attachments) {
        this.attachments = new ArrayList<String>(attachments);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
