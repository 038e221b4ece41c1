/*
 * Plain holder for a language, country and value, whose toString prints each field in quotes.
 */
package app.locale;

public class LocalBean {
    public String language;
    public String country;
    public String value;

    @Override
    public String toString() {
        return "LocalBean{" +
                "language='" + language + '\'' +
                ", country='" + country + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
