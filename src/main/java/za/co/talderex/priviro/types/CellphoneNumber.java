package za.co.talderex.priviro.types;

/**
 * A phone number with its international dialling code, used to look users up by number.
 */
public class CellphoneNumber {

    private final int idd;
    private final String number;

    public CellphoneNumber(int idd, String number) {
        this.idd = idd;
        this.number = number;
    }

    /**
     * The number without the dialling code, as stored for each user.
     */
    public String getNumber() {
        return number;
    }
}
