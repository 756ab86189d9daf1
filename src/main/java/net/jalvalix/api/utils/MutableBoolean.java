/*
 * Mutable boolean holder, so one object can be shared and flipped, as with the updater's cancel
 * flag.
 */
package net.jalvalix.api.utils;

/**
 * Represents a simple mutable boolean object.
 *
 */
public final class MutableBoolean {
    
    private boolean value;
    
    
    public MutableBoolean(boolean initialValue) { value = initialValue; }
    
    public boolean booleanValue() { return value; }
    
    public void setValue(boolean newValue) { value = newValue; }
    
    @Override
    public String toString() { return value?"true":"false"; }

}
