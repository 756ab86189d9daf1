/*
 * Fills a subclass's fields from one query row given as an Object[], matching entries to fields by
 * position. The constructor gathers the fields with getFieldsRecursive, ancestors first. It then
 * converts numeric and text entries to each field's type, or writes a zero or empty default for a
 * null entry. Assignment failures are printed to standard output and skipped, so construction
 * returns a partly filled object instead of failing.
 */
package za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings({"unused","cast"})
public class JPAResult
implements Serializable {

    // Entry i goes to field i. Entries past the last field are ignored, and fields past the end of
    // the array keep their initial values.
    public JPAResult(Object[] array) {
        Field[] fields = getFieldsRecursive(new Field[]{}, this.getClass());
        for (int i = 0; i < array.length; ++i) {
            if (i >= fields.length) continue;
            try {
                if (array[i] != null) {
                    // BigDecimal is narrowed only into Long, Integer, Double or BigDecimal fields,
                    // wrapper or primitive; other field types such as boolean or String are left
                    // unchanged. Example: 12.75 into an int field stores 12, as intValue drops the
                    // fraction.
                    if (array[i] instanceof BigDecimal) {
                        BigDecimal bd = (BigDecimal)array[i];
                        if (fields[i].getType() == Long.class || fields[i].getType() == Long.TYPE) {
                            fields[i].set(this, bd.longValue());
                        }
                        if (fields[i].getType() == Integer.class || fields[i].getType() == Integer.TYPE) {
                            fields[i].set(this, bd.intValue());
                        }
                        if (fields[i].getType() == Double.class || fields[i].getType() == Double.TYPE) {
                            fields[i].set(this, bd.doubleValue());
                        }
                        if (fields[i].getType() == BigDecimal.class) {
                            fields[i].set(this, bd);
                        }
                        continue;
                    }
                    // BigInteger follows the same rules, and its longValue and intValue keep only
                    // the low-order bits of a value too big for the field.
                    if (array[i] instanceof BigInteger) {
                        BigInteger bi = (BigInteger)array[i];
                        if (fields[i].getType() == Long.class || fields[i].getType() == Long.TYPE) {
                            fields[i].set(this, bi.longValue());
                        }
                        if (fields[i].getType() == Integer.class || fields[i].getType() == Integer.TYPE) {
                            fields[i].set(this, bi.intValue());
                        }
                        if (fields[i].getType() == Double.class || fields[i].getType() == Double.TYPE) {
                            fields[i].set(this, bi.doubleValue());
                        }
                        if (fields[i].getType() == BigInteger.class) {
                            fields[i].set(this, bi);
                        }
                        continue;
                    }
                    if (array[i] instanceof Integer) {
                        int intvalue = (Integer)array[i];
                        // An Integer becomes its decimal text for a String field, is stored as is
                        // for Integer or int, and is skipped for any other type.
                        if (fields[i].getType() == String.class) {
                            fields[i].set(this, String.valueOf(intvalue));
                        }
                        fields[i].getType().isEnum();
                        if (fields[i].getType() != Integer.class && fields[i].getType() != Integer.TYPE) continue;
                        fields[i].set(this, array[i]);
                        continue;
                    }
                    if (array[i] instanceof String) {
                        String stringValue = (String)array[i];
                        // Only the Integer and Long wrappers are parsed, not int or long.
                        // Unparsable text throws NumberFormatException, a subclass of
                        // IllegalArgumentException, so the handler below reports it and the field
                        // keeps its value.
                        if (fields[i].getType() == Integer.class) {
                            fields[i].set(this, Integer.parseInt(stringValue));
                            continue;
                        }
                        if (fields[i].getType() == Long.class) {
                            fields[i].set(this, Long.parseLong(stringValue));
                            continue;
                        }
                        // Any other field gets the raw String. For a field such as int, Field.set
                        // throws IllegalArgumentException, which is reported below.
                        fields[i].set(this, stringValue);
                        continue;
                    }
                    fields[i].set(this, array[i]);
                    continue;
                }
                // null column: fall back to a default value for the field type
                if (fields[i].getType() == Long.class || fields[i].getType() == Long.TYPE) {
                    fields[i].set(this, 0L);
                }
                if (fields[i].getType() == Integer.class || fields[i].getType() == Integer.TYPE) {
                    fields[i].set(this, 0);
                }
                if (fields[i].getType() == Double.class || fields[i].getType() == Double.TYPE) {
                    fields[i].set(this, 0.0);
                }
                if (fields[i].getType() == BigDecimal.class) {
                    fields[i].set(this, new BigDecimal(0.0));
                }
                if (fields[i].getType() != String.class) continue;
                fields[i].set(this, "");
                continue;
            }
            catch (IllegalArgumentException e) {
                System.out.println(fields[i].getName() + "..." + e.toString() + "...field.type..." + fields[i].getType().getName() + "...array..." + array[i].toString());
                continue;
            }
            catch (IllegalAccessException e) {
                System.out.println(fields[i].getName() + "..." + e.toString());
                continue;
            }
        }
    }

    // Recurses up the superclass chain before adding the class's own fields, so ancestor fields
    // come first. It does not descend into a superclass whose name contains JPAResult, so
    // JPAResult itself and Object are never reached.
    private Field[] getFieldsRecursive(Field[] addAll, Class<?> aClass) {
        if (aClass.getSuperclass() != null && !aClass.getSuperclass().getName().contains("JPAResult")) {
            addAll = this.getFieldsRecursive(addAll, aClass.getSuperclass());
        }
        return ArrayUtils.addAll(addAll, aClass.getDeclaredFields());
    }
    
    public JPAResult(){
    	
    }

    public void getFieldsRecursive(Field[] addAll, Object someObject) {
        Field[] fList = ArrayUtils.addAll(addAll, someObject.getClass().getDeclaredFields());
        if (someObject.getClass().getSuperclass() != null) {
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                // If get fails, the name and colon are already written, so that line shows the
                // name with no value.
                result.append(field.get(this));
            }
            catch (IllegalAccessException ex) {
                // inaccessible fields are skipped
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }
}
