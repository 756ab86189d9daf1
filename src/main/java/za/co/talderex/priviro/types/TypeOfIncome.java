package za.co.talderex.priviro.types;

/**
 * One source of income or wealth in a pick list, and whether it is ticked. The text is what the
 * list shows and what is saved: a selection is stored as its items joined with commas.
 */
public class TypeOfIncome {
    public String text;
    public boolean checked;

    public TypeOfIncome(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return text;
    }
}
