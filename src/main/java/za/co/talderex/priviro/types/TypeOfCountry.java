/*
 * Plain holder for a country's display text, a flag resource id and an idd number, set and read
 * through accessors with no checks. Both int fields default to 0.
 */
package za.co.talderex.priviro.types;

public class TypeOfCountry {
  private String countryText;
  private int flagResourceID;
  private int idd;
  
  public String getCountryText() {
    return countryText;
  }
  
  public void setCountryText(String countryText) {
    this.countryText = countryText;
  }
  
  public int getFlagResourceID() {
    return flagResourceID;
  }
  
  public void setFlagResourceID(int flagResourceID) {
    this.flagResourceID = flagResourceID;
  }
  
  public int getIdd() {
    return idd;
  }
  
  public void setIdd(int idd) {
    this.idd = idd;
  }
}
