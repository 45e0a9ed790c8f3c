/*
 * Holds one report record as plain text fields, with numeric values such as the id and the vote
 * counts kept as strings. MyUtils turns it into JSON with Gson, whose keys are these field names,
 * and rebuilds it by reading those same names back one by one, so renaming a field breaks that
 * round trip. ListAdapterHistory shows the subject, description, region, date and both vote
 * counts.
 */
package ralmetia.sheeg.documentsharing;

public class ItemHistory {
    /**
     * Every field starts non-null, so Gson writes every key and convertStringToReport finds each
     * one; the id and both counts start at "0", the rest at empty text.
     */
    private String strId = "0";
    private String strSubject = "";
    private String strDescription = "";
    private String strRegion = "";
    private String strDate = "";
    private String strStatus = "";
    private String strAction = "";
    private String strUpvotes = "0";
    private String strDownvotes = "0";
    private String strImagePath = "";

    ItemHistory() {}

    public String getStrSubject() {
        return strSubject;
    }

    public void setStrSubject(String strSubject) {
        this.strSubject = strSubject;
    }

    public String getStrRegion() {
        return strRegion;
    }

    public void setStrRegion(String strRegion) {
        this.strRegion = strRegion;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrUpvotes() {
        return strUpvotes;
    }

    public void setStrUpvotes(String strUpvotes) {
        this.strUpvotes = strUpvotes;
    }

    public String getStrDownvotes() {
        return strDownvotes;
    }

    public void setStrDownvotes(String strDownvotes) {
        this.strDownvotes = strDownvotes;
    }

    public String getStrDescription() {
        return strDescription;
    }

    public void setStrDescription(String strDescription) {
        this.strDescription = strDescription;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getStrAction() {
        return strAction;
    }

    public void setStrAction(String strAction) {
        this.strAction = strAction;
    }

    public String getStrImagePath() {
        return strImagePath;
    }

    public void setStrImagePath(String strImagePath) {
        this.strImagePath = strImagePath;
    }
}
