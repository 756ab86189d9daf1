/*
 * Document types a customer can request, each with a label and a flag for whether a period must be
 * chosen; only STATEMENT and IT3B set it.
 */
package za.co.talderex.priviro.enums;

public enum RequestedDocumentTypes {

    NULL("Please select", false),
    STATEMENT("Account statement", true),
    BANKVISA("Account bank/visa letter", false),
    SALARYSWITCH("Account salary switch letter (ind only)", false),
    IT3B("IT3B interest for tax year", true),
    WELCOME("Welcome letter (ind only)", false);

    private  String value;
    private  boolean period;

    RequestedDocumentTypes(String thisvalue, boolean thisPeriod){
        this.value = thisvalue;
        this.period = thisPeriod;
    }

    /**
     * Gives a debugging form such as RequestedDocumentTypes{value='Account statement',
     * period=true}, not the bare label; getValue gives the display text.
     */
    @Override
    public String toString() {
        return "RequestedDocumentTypes{" +
                "value='" + value + '\'' +
                ", period=" + period +
                '}';
    }

    public String getValue() {
        return value;
    }

    /**
     * Setters mutate the shared constant, so changes show wherever that constant is used.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isPeriod() {
        return period;
    }

    public void setPeriod(boolean period) {
        this.period = period;
    }
}
