/*
 * Groups the TypeOfAuthoriser entries of one authorisation level together with the level's label
 * and two flags.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TypeOfAuthoriserLevel implements Serializable {
  private String level;
  private boolean lastLevel;
  private boolean newLevel;
  
  /**
   * Starts as an empty ArrayList, so entries can be added through getAuthorisers immediately. The
   * getter returns this live list rather than a copy, and setAuthorisers replaces the list object.
   */
  private List<TypeOfAuthoriser> authorisers = new ArrayList<>();
  
  /**
   * Sets both flags to false explicitly, which matches their default values.
   */
  public TypeOfAuthoriserLevel(){
    lastLevel = false;
    newLevel = false;
  }
  
  public String getLevel() {
    return level;
  }
  
  public void setLevel(String level) {
    this.level = level;
  }
  
  public List<TypeOfAuthoriser> getAuthorisers() {
    return authorisers;
  }
  
  public void setAuthorisers(List<TypeOfAuthoriser> authorisers) {
    this.authorisers = authorisers;
  }
  
  public boolean isLastLevel() {
    return lastLevel;
  }
  
  public void setLastLevel(boolean lastLevel) {
    this.lastLevel = lastLevel;
  }
  
  public boolean isNewLevel() {
    return newLevel;
  }
  
  public void setNewLevel(boolean newLevel) {
    this.newLevel = newLevel;
  }
}
