/*
 * Carries one message row for ListAdapterMessage. That adapter shows the sender when bReceived is
 * true and the recipient otherwise, loads a picture only when strPhotoId is non-empty, and hides
 * the count when iCount is below 1.
 */
package ralmetia.sheeg.documentsharing;

public class ItemMessage {
    private int id = 0;
    /**
     * Shown as a number only from 1 upward; the default 0 and any negative value leave the count
     * view invisible.
     */
    private int iCount = 0;
    private String strSender = "";
    private String strRecipient = "";
    private String strMessageBody = "";
    private String strDate = "";
    /**
     * Unlike the other text fields this one has no initializer, so it stays null until set.
     */
    private String strStatus;
    /**
     * Defaults to true, so an item never given a direction is shown under its sender's name.
     */
    private boolean bReceived = true;
    private String strPhotoId = "";

    ItemMessage(){}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getiCount() {
        return iCount;
    }

    public void setiCount(int iCount) {
        this.iCount = iCount;
    }

    public String getStrMessageBody() {
        return strMessageBody;
    }

    public void setStrMessageBody(String strMessageBody) {
        this.strMessageBody = strMessageBody;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrPhotoId() {
        return strPhotoId;
    }

    public void setStrPhotoId(String strPhotoId) {
        this.strPhotoId = strPhotoId;
    }

    public String getStrSender() {
        return strSender;
    }

    public void setStrSender(String strSender) {
        this.strSender = strSender;
    }

    public String getStrRecipient() {
        return strRecipient;
    }

    public void setStrRecipient(String strRecipient) {
        this.strRecipient = strRecipient;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public boolean isbReceived() {
        return bReceived;
    }

    public void setbReceived(boolean bReceived) {
        this.bReceived = bReceived;
    }
}
