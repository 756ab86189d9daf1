package za.co.talderex.priviro;

import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.List;

/**
 * An implementation of {@link SectionIndexer} that uses the first character of the person
 * name to determine the index.
 */
public class ContactsSectionIndexer implements SectionIndexer{

    /**
     * The sections are "#" followed by A to Z, 27 entries in all. Index 0 holds every name that
     * does not start with a Latin letter.
     */
    private static String[] mSections;
    private static int      OTHER_INDEX;
    private static String OTHER = "#";

    private int[] mPositions;
    private int mCount;

    static {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        mSections = new String[letters.length() + 1];
        // Not a letter but digit or special character
        mSections[0] = OTHER;
        for (int i = 0; i < letters.length(); i++) {
            mSections[i + 1] = letters.substring(i, i + 1);
        }
        OTHER_INDEX = 0;
    }

    public ContactsSectionIndexer(List<ContactItemInterface> itemList) {
        mCount = itemList.size();
        initPositions(itemList);
    }

    public String getSectionTitle(String item) {
        int index = getSectionIndex(item);
        return mSections[index];
    }

    /**
     * Uses the first non-blank character, uppercased. Null, blank, digit and symbol starts all map
     * to section 0.
     */
    public int getSectionIndex(String item) {
        if (item == null) {
            return OTHER_INDEX;
        }
        String atom = item.trim();
        if (atom.length() == 0) {
            return OTHER_INDEX;
        }
        String firstChar = String.valueOf(atom.charAt(0)).toUpperCase();
        int count = mSections.length;
        for (int i = 0; i < count; i++) {
            if (mSections[i].equals(firstChar)) {
                return i;
            }
        }

        return OTHER_INDEX;
    }

    /**
     * Stores the first item position for each section. The results are only meaningful when
     * itemList is ordered by section.
     */
    public void initPositions(List<ContactItemInterface> itemList) {

        // Initiate array
        int count = mSections.length;
        mPositions = new int[count];
        Arrays.fill(mPositions, -1);
        // Get section index for each item
        int i = 0;
        for (ContactItemInterface item : itemList) {
            int sectionIndex =  getSectionIndex(item.getItemForIndex());
            // Only the first item found in each section is recorded.
            if (mPositions[sectionIndex] == -1) {
                mPositions[sectionIndex] = i;
            }
            i++;
        }
        // An empty section takes the start of the previous section, which keeps the array
        // non-decreasing for binarySearch. For example, "Adam" and "Cara" give # = -1, A = 0, B =
        // 0, C = 1, and D to Z = 1.
        int lastIndex = -1;
        for (i = 0; i < count; ++i) {
            if (mPositions[i] == -1) {
                mPositions[i] = lastIndex;
            }
            lastIndex = mPositions[i];
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // A section outside 0..26 returns -1.
        if (section < 0 || section >=  mSections.length) {
            return -1;
        }

        return mPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position outside the item count returns -1.
        if (position < 0 || position >= mCount) {
            return -1;
        }

        int index = Arrays.binarySearch(mPositions, position);

        /*
         * Consider this example: section positions are 0, 3, 5; the supplied
         * position is 4. The section corresponding to position 4 starts at
         * position 3, so the expected return value is 1. Binary search will not
         * find 4 in the array and thus will return -insertPosition-1, i.e. -3.
         * To get from that number to the expected value of 1 we need to negate
         * and subtract 2.
         */
        return index >= 0 ? index : -index - 2;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * True when the position is the recorded start of some section.
     */
    public boolean isFirstItemInSection(int position) {
        return  Arrays.binarySearch(mPositions, position) > -1 ? true : false;
    }
}
