package za.co.talderex.priviro;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.Calendar;

/**
 * TextWatcher that rewrites the field as two digits/two digits/four digits and clamps the digits
 * to a real date once eight are typed.
 */
public class RegNoInputMask implements TextWatcher {
    private EditText input;

    private String current = "";
    private String ddmmyyyy = "DDMMYYYY";
    private Calendar cal = Calendar.getInstance();

    public RegNoInputMask(EditText input) {
        this.input = input;
        this.input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // setText below fires this callback again. Matching the last output stops the loop.
        if (s.toString().equals(current)) {
            return;
        }

        // Keeps digits only. Dots are removed too.
        String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
        String cleanC = current.replaceAll("[^\\d.]|\\.", "");

        int cl = clean.length();
        int sel = cl;
        // The cursor skips each separator passed: 4 digits put it at 6.
        for (int i = 2; i <= cl && i < 6; i += 2) {
            sel++;
        }
        //Fix for pressing delete next to a forward slash
        if (clean.equals(cleanC)) sel--;

        if (clean.length() < 8){
            // The padding is taken from the template starting at the typed length.
            clean = clean + ddmmyyyy.substring(clean.length());
        }else{
            //This part makes sure that when we finish entering numbers
            //the date is correct, fixing it otherwise

            String yyyy =  clean.substring(4,8);
            String mm =  clean.substring(2,4);
            String dd =  clean.substring(0,2);

            int day  = Integer.parseInt(dd);
            int mon  = Integer.parseInt(mm);
            int year = Integer.parseInt(yyyy);

            // Month is clamped to 1–12 and year to 1900–2100. Then day is clamped to the month's
            // length, for example 31022021 becomes 28/02/2021.
            mon = mon < 1 ? 1 : Math.min(mon, 12);
            cal.set(Calendar.MONTH, mon-1);
            year = (year<1900)?1900:(year>2100)?2100:year;
            cal.set(Calendar.YEAR, year);
            // ^ first set year for the line below to work correctly
            //with leap years - otherwise, date e.g. 29/02/2012
            //would be automatically corrected to 28/02/2012

            day = Math.min(day, cal.getActualMaximum(Calendar.DATE));
            clean = String.format("%02d%02d%02d", day, mon, year);
        }

        // Only the first eight characters are used, so extra digits are dropped.
        clean = String.format("%s/%s/%s", clean.substring(0, 2),
                clean.substring(2, 4),
                clean.substring(4, 8));

        sel = sel < 0 ? 0 : sel;
        current = clean;
        input.setText(current);
        input.setSelection(sel < current.length() ? sel : current.length());
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
