/*
 * Sources of business income, each with a display text served by both getText and toString.
 * getEnum and isMember both search the constants, but getEnum ignores case and prints a line to
 * standard output on each hit or miss, while isMember needs an exact match.
 */
package za.co.talderex.priviro.enums;

public enum ZeroBusinessIncomeTypes {

    BUSINESSES("Businesses", 0),
    CONSUMER_RETAIL("Consumers/Retail", 1),
    INTERNATIONAL_EXPORT("International - Export", 2),
    GOVERNMENT_LOCAL("Government - Local", 3),
    GOVERNMENT_NATIONAL("Government - National", 4),
    GOVERNMENT_PARASTATALS("Government - Parastatals", 5),
    GOVERNMENT_PROVINCIAL("Government - Provincial", 6);


    private final String text;

    ZeroBusinessIncomeTypes(String thisIncome, int intValue){
        text = thisIncome;
    }

    public String getText(){
        return text;
    }

    public String toString(){
        return text;
    }

    public static ZeroBusinessIncomeTypes getEnum(String incomeTitle){

        for (ZeroBusinessIncomeTypes a: values()){
            if(a.toString().equalsIgnoreCase(incomeTitle)){
                System.out.println("Found income: "+ incomeTitle);
                return a;
            }
        }
        //return null if not found
        System.out.println("Income not found: "+ incomeTitle+" returning null");
        return null;
    }

     /**
      * The comparison is exact and case-sensitive: "Businesses" is a member but "businesses" is
      * not, though getEnum("businesses") still returns BUSINESSES. Null gives false.
      */
     public static boolean isMember(String string) {
        for (ZeroBusinessIncomeTypes incomeTypes : ZeroBusinessIncomeTypes.values()) {
            if (incomeTypes.getText().equals(string)) {
                return true;
            }
        }
        return false;
    }

}
