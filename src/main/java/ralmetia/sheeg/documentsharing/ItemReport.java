/*
 * Holds a report row's date, number and dollar amount as strings. Each starts empty, so reading
 * one that was never set gives an empty string, and only classes in this package can construct it.
 */
package ralmetia.sheeg.documentsharing;

public class ItemReport {
    private String strDate = "";
    private String strNumber = "";
    private String strDollar = "";

    ItemReport() {}

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public String getStrNumber() {
        return strNumber;
    }

    public void setStrNumber(String strNumber) {
        this.strNumber = strNumber;
    }

    public String getStrDollar() {
        return strDollar;
    }
}
