/*
 * A mutable holder for one chat message. ChatActivity creates one for each element of the
 * getmessages response, in server order, and fills it through setters; the chat list reads it
 * through the getters.
 */
package com.lanmerix.bazar.Module;

/**
 * A chat message between two users. The date is a timestamp in seconds.
 */
public class Messages {
    private String senderID;
    /**
     * Holds the value of the response's "reciver_firebase_id" field.
     */
    private String recieverID;
    private String senderName;
    private String receiverName;
    private String messageText;
    /**
     * Stays 0 until setMessageDate is called.
     */
    private long messageDate;

    public Messages() {
    }

    public String getSenderID() {
        return senderID;
    }

    public String getRecieverID() {
        return recieverID;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getMessageText() {
        return messageText;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public void setRecieverID(String recieverID) {
        this.recieverID = recieverID;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }
}
