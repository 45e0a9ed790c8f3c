/*
 * Holds one person's id, name, telephone, photo id and status as a mutable record with a
 * no-argument constructor and a getter and setter per field.
 */
package ralmetia.sheeg.documentsharing;

public class ItemPerson {

    private int idPerson = 0;
    private String strApplicantName = "";
    private String strTelephone = "";
    private String strPhotoId = "";
    /**
     * Starts as the four-letter text "null", not a null reference, so string methods on it work,
     * but an isEmpty test reports it as set.
     */
    private String strStatus = "null";

    ItemPerson(){}

    public String getStrApplicantName() {
        return strApplicantName;
    }

    public void setStrApplicantName(String strApplicantName) {
        this.strApplicantName = strApplicantName;
    }

    public String getStrPhotoId() {
        return strPhotoId;
    }

    public void setStrPhotoId(String strPhotoId) {
        this.strPhotoId = strPhotoId;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public int getIdPerson() {
        return idPerson;
    }

    public void setIdPerson(int idPerson) {
        this.idPerson = idPerson;
    }

    public String getStrTelephone() {
        return strTelephone;
    }

    public void setStrTelephone(String strTelephone) {
        this.strTelephone = strTelephone;
    }
}
