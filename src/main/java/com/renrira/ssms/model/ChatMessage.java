package com.renrira.ssms.model;

/**
 * One message of a communication thread as the server sends it. messageStatus is local only:
 * 10 sending, 11 sent, 12 failed.
 */
public class ChatMessage {
    private long pk;
    private String subject;
    private String message;
    private long time_stamp;
    private boolean self;
    private Attachment[] attachments;
    private transient int messageStatus;

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getTimeStamp() {
        return time_stamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.time_stamp = timeStamp;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }

    public void setAttachments(Attachment[] attachments) {
        this.attachments = attachments;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * An audio clip of a message: attachment is a local file path while the message is being sent
     * (pk Constants.PK_NULL), and the server's URL once it is stored.
     */
    public static class Attachment {
        private String mime_type;
        private String attachment;
        private long pk;
        private String name;

        public Attachment(String mimeType, String attachment, long pk, String name) {
            this.mime_type = mimeType;
            this.attachment = attachment;
            this.pk = pk;
            this.name = name;
        }

        public String getMimeType() {
            return mime_type;
        }

        public String getAttachment() {
            return attachment;
        }

        public long getPk() {
            return pk;
        }

        public String getName() {
            return name;
        }
    }
}
