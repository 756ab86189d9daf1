/*
 * Pairs a function name with a selected flag. Both start unset (null and false) and have plain
 * accessors.
 */
package za.co.talderex.priviro.types;

public class TypeOfSupportFunction
{

    private String function;
    private boolean selected;

    public String getFunction() {   return function;  }
    public void setFunction(String function) {   this.function = function;  }

    public boolean isSelected() {     return selected;    }
    public void setSelected(boolean selected) {    this.selected = selected;    }

}
