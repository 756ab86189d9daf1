/*
 * Declares an enum with no constants, so values() returns an empty array.
 */
package za.co.talderex.priviro.enums;

public enum AccountsToAddTypes
{


    ;


}
