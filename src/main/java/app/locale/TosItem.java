/*
 * Plain holder pairing an int type with a title and a description.
 */
package app.locale;

public class TosItem {
    public int type;
    public String title;
    public String description;

    public TosItem(int type, String title, String description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }
}
