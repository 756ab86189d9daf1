/*
 * Fixed set of recipient categories, each with a display text. Values move between int and enum by
 * ordinal position: toString emits "ordinal=text", and getRecipientGroupFromInt indexes values()
 * directly. Reordering or inserting constants therefore remaps any stored number. The two
 * getRecipientGroups methods return the display texts sorted alphabetically, one of them with
 * caller-supplied extras merged in.
 */
package za.co.torbeto.phoenix.common.global.recipients;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum  RecipientGroup {

    /**
     * Ordinals follow declaration order, from ONCE_OFF at 0 to FINANCE at 50; new constants go at
     * the end to keep existing numbers stable.
     */
    ONCE_OFF("Once-Off"),
    AVANTE_GARDE("Arts & Culture"),
    ACCOMMODATION("Rent"),
    BEAUTY("Beauty"),
    SCHEDULED_PAYMENTS("Scheduled Payments"),
    PROJECTS("Projects"),
    EDUCATION("Education"),
    ENTERTAINMENT("Entertainment"),
    INSURANCE( "Insurance"),
    CHARITIES("Charities"),
    VEHICLES("Vehicles"),

    MARKETING("Marketing"),
    PERSONAL("Personal Services"),
    PROPERTY_MAINTENANCE("Home Improvements"),
    SECURITY("Security"),
    STAFF("Staff"),
    TAX("Tax"),
    TECHNOLOGY("Mobile & Gadgets"),
    TRAVEL("Business Travel"),
    TRANSPORT("Transport"),
    UTILITIES("Utilities"),
    GIFTS("Gifts"),
    BUSINESS("Business"),
    CLUBS("Clubs"),
    SPECIAL_EVENTS("Special Events"),
    FAMILY_FRIENDS("Family & Friends"),
    FLEET("Fleet"),
    /**
     * Constant names and display texts do not always match, as here and in HEALTH and TECHNOLOGY,
     * so look up groups by constant, not by text.
     */
    FOOD("Beverages"),
    FUN_STUFF("Fun Stuff"),
    FURNITURE("Furniture & Fittings"),
    GROCERIES("Food & Groceries"),
    HEALTH("Sport & Fitness"),
    HOBBIES("Hobbies"),
    HOLIDAY("Holiday"),
    INVESTMENTS("Investments"),
    INVESTMENTS_GLOBAL("Investments - Global"),
    LEGAL("Legal"),
    PROPERTY("Household Expenses"),
    PROPERTY_FACTORY("Factory"),
    PROPERTY_WAREHOUSE("Warehouse"),
    PROPERTY_OFFICE("Office"),
    PROPERTY_HOLIDAY("Holiday Home"),
    PROPERTY_RENTAL("Rental Property"),
    MEDICAL("Medical & Dental"),
    PETS("Pets"),
    STAFF_MONTHLY("Staff - Monthly"),
    STAFF_WEEKLY("Staff - Weekly"),
    SUPPLIERS("Suppliers"),
    SUPPLIERS_GLOBAL("Suppliers - Global"),
    TECHNOLOGY2("Technology"),
    FINANCE("Finance");

    private final String text;

    public String getText() {
        return text;
    }

    RecipientGroup(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, BEAUTY (ordinal 3) prints as "3=Beauty", so the name of the constant does
        // not appear in this text.
        sb.append(ordinal()).append("=").append(text);
        return sb.toString();
    }

    public static RecipientGroup getRecipientGroupFromInt(int value) {
        RecipientGroup[] recipientGroups = RecipientGroup.values();
        // Plain array indexing, so 4 gives SCHEDULED_PAYMENTS, and a negative value or one above
        // 50 throws ArrayIndexOutOfBoundsException.
        return recipientGroups[value];
    }

    public static List<String> getRecipientGroups (){
        RecipientGroup[] recipientGroups = RecipientGroup.values();
        List<String> descriptions = new ArrayList<String>();
        for (RecipientGroup recipientGroup : recipientGroups){
            descriptions.add(recipientGroup.getText());
        }
        // After sorting, a text's list position no longer matches its ordinal: "Arts & Culture"
        // sorts first but AVANTE_GARDE is 1. A list index must therefore not be passed to
        // getRecipientGroupFromInt.
        Collections.sort(descriptions);

        return descriptions;
    }

    public static List<String> getRecipientGroups (List<String> additionalValues){
        RecipientGroup[] recipientGroups = RecipientGroup.values();
        List<String> descriptions = new ArrayList<String>();
        for (RecipientGroup recipientGroup : recipientGroups){
            descriptions.add(recipientGroup.getText());
        }

        // Extras are added without removing duplicates, so a value equal to an existing text
        // appears twice. A null list throws NullPointerException here, and a null element makes
        // the sort below throw.
        descriptions.addAll(additionalValues);

        Collections.sort(descriptions);

        // A new ArrayList is built on each call, so the caller may change it without affecting
        // later calls.
        return descriptions;
    }

}
