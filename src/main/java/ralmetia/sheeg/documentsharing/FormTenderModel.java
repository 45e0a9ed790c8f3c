/*
 * Holds one tender form's name, size, file id and file name as plain strings with getters and
 * setters. Every field starts as an empty string, and the package-private constructor lets only
 * classes in this package create one.
 */
package ralmetia.sheeg.documentsharing;

public class FormTenderModel {
    private String name = "";
    private String size = "";
    private String fileid = "";
    private String filename = "";

    FormTenderModel() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
