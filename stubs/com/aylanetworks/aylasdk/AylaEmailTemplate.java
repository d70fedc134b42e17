// Stand-in for the IoT cloud SDK: an in-memory replacement written from the app's call sites.
package com.aylanetworks.aylasdk;

/** Names the e-mail the cloud sends; a subject given here replaces the default one, a body goes before the default text. */
public class AylaEmailTemplate {

    private String emailTemplateId;
    private String emailSubject;
    private String emailBodyHtml;

    public AylaEmailTemplate() {
    }

    public String getEmailTemplateId() { return emailTemplateId; }
    public void setEmailTemplateId(String emailTemplateId) { this.emailTemplateId = emailTemplateId; }
    public String getEmailSubject() { return emailSubject; }
    public void setEmailSubject(String emailSubject) { this.emailSubject = emailSubject; }
    public String getEmailBodyHtml() { return emailBodyHtml; }
    public void setEmailBodyHtml(String emailBodyHtml) { this.emailBodyHtml = emailBodyHtml; }
}
