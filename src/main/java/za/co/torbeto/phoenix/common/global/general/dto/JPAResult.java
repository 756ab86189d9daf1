/*
 * Fills a subclass's fields from one query result row, given as an Object array, matching array
 * positions to fields by reflection. The constructor takes its field list from getFieldsRecursive,
 * then walks the row, converting each column to its field's type or writing a zero or empty
 * default for a null column. A failed assignment aborts construction with an unchecked exception
 * naming the field.
 */
package za.co.torbeto.phoenix.common.global.general.dto;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;

public class JPAResult implements Serializable {

    public JPAResult(Object[] paramsArr) {
        // Column i maps to fields[i], ordered from the highest class below JPAResult down to the
        // runtime class; static fields count as positions too. Fields are set without
        // setAccessible, so each must be writable from this class.
        Field[] fields = getFieldsRecursive(new Field[0], getClass());

        for (int i=0; i<paramsArr.length;i++){
            // Columns beyond the field count are ignored; with fewer columns the trailing fields
            // keep their initial values.
            if (i < fields.length){
                try {
                    if (paramsArr[i] != null){
                        if (paramsArr[i] instanceof BigDecimal){
                            // longValue and intValue drop the fraction, so 12.7 into a Long field
                            // stores 12; field types other than those tested here are left
                            // unchanged.
                            BigDecimal temp = (BigDecimal)paramsArr[i];

                            if (fields[i].getType() == Long.class
                                    || fields[i].getType() == long.class){
                                fields[i].set(this, temp.longValue());
                            }

                            if (fields[i].getType() == Integer.class
                                    || fields[i].getType() == int.class){
                                fields[i].set(this, temp.intValue());
                            }

                            if (fields[i].getType() == Double.class
                                    || fields[i].getType() == double.class){
                                fields[i].set(this, temp.doubleValue());
                            }

                            if (fields[i].getType() == BigDecimal.class){
                                fields[i].set(this, temp);
                            }

                        }else if (paramsArr[i] instanceof BigInteger){
                            // Same conversions for BigInteger; intValue keeps only the low 32
                            // bits, so values outside the int range do not round-trip.
                            BigInteger temp = (BigInteger)paramsArr[i];
                            if (fields[i].getType() == Long.class
                                    || fields[i].getType() == long.class){
                                fields[i].set(this, temp.longValue());
                            }

                            if (fields[i].getType() == Integer.class
                                    || fields[i].getType() == int.class){
                                fields[i].set(this, temp.intValue());
                            }

                            if (fields[i].getType() == Double.class
                                    || fields[i].getType() == double.class){
                                fields[i].set(this, temp.doubleValue());
                            }

                            if (fields[i].getType() == BigInteger.class){
                                fields[i].set(this, temp);
                            }

                        }else if (paramsArr[i] instanceof Integer) {
                            // An Integer column fills a String field with its decimal text or an
                            // Integer/int field directly; other field types, such as Long, are
                            // left unchanged.
                            Integer temp = (Integer)paramsArr[i];

                            if (fields[i].getType() == String.class) {
                                fields[i].set(this, String.valueOf(temp));
                            }

                            if (fields[i].getType().isEnum()) {
                            }

                            if (fields[i].getType() == Integer.class
                                    || fields[i].getType() == int.class){
                                fields[i].set(this, paramsArr[i]);
                            }

                        } else if (paramsArr[i] instanceof String){
                            // Only boxed Integer and Long fields are parsed; non-numeric text
                            // throws NumberFormatException, which is an IllegalArgumentException
                            // and so reaches the rethrow below. Primitive int or long fields take
                            // the last branch.
                            String temp = (String) paramsArr[i];
                            if (fields[i].getType() == Integer.class){
                                fields[i].set(this, Integer.parseInt(temp));
                            }else if (fields[i].getType() == Long.class){
                                fields[i].set(this, Long.parseLong(temp));
                            }else {
                                fields[i].set(this, temp);
                            }
                        } else {
                            // Any other column type, such as a timestamp, is assigned as is, so
                            // its class must be assignable to the field type.
                            fields[i].set(this, paramsArr[i]);
                        }
                    }else{
                        // Null columns give 0, 0.0, a zero BigDecimal or an empty string for those
                        // field types; fields of other types keep their current value.
                        if (fields[i].getType() == Long.class
                                || fields[i].getType() == long.class){
                            fields[i].set(this, 0L);
                        }

                        if (fields[i].getType() == Integer.class
                                || fields[i].getType() == int.class){
                            fields[i].set(this, 0);
                        }

                        if (fields[i].getType() == Double.class
                                || fields[i].getType() == double.class){
                            fields[i].set(this, 0.0);
                        }

                        if (fields[i].getType() == BigDecimal.class){
                            fields[i].set(this, new BigDecimal(0.0));
                        }

                        if (fields[i].getType() == String.class){
                            fields[i].set(this, "");
                        }
                    }

                } catch (IllegalArgumentException e) {
                    // A failed assignment is rethrown with the field name, its type and the
                    // column value, so no partly mapped object is returned.
                    throw new IllegalArgumentException(fields[i].getName()+"..."+e.toString() +"...field.type..."+fields[i].getType().getName() + "...array..." + paramsArr[i].toString(), e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(fields[i].getName()+"..."+e.toString(), e);
                }
            }

        }

    }

    /**
     * Recurses upward before adding, so superclass fields come first: for C extends B extends
     * JPAResult the result is B's fields then C's. The walk stops at the first superclass whose
     * name contains JPAResult.
     */
    private Field[] getFieldsRecursive(Field[] fields, Class<?> theClass){
        //having not yet reach the JPAResult class, carry on
        if (theClass.getSuperclass() != null && !theClass.getSuperclass().getName().contains("JPAResult")){
            fields = getFieldsRecursive(fields, theClass.getSuperclass());
        }

        return ArrayUtils.addAll(fields, theClass.getDeclaredFields());
    }

    public JPAResult() {
    }

    public void getFieldsRecursive(Field[] fields, Object theClass){
        fields = ArrayUtils.addAll(fields, theClass.getClass().getDeclaredFields());
        theClass.getClass().getSuperclass();
    }

    /**
     * Lists one field per line with the platform line separator; a field that cannot be read shows
     * its name with an empty value instead of failing.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append( this.getClass().getName() );
        result.append( " Object {" );
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            try {
                result.append( field.getName() );
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
