/*
 * Maps a numeric code string to a province name by checking increasing upper bounds in turn.
 */
package za.co.talderex.priviro;

public class ProvinceLookup {

    public static String getProvinceFromCode(String inputCode){

        // Each branch parses the string again. For "2000", the first bound it is below is 2200,
        // which gives "Gauteng"; 8100 and above gives "Free State". Non-numeric or null input
        // throws NumberFormatException.
        if(Integer.valueOf(inputCode) < 300){
            return "Gauteng";
        }else if(Integer.valueOf(inputCode) < 500){
            return "North West";
        }else if(Integer.valueOf(inputCode) < 1000){
            return "Limpopo";
        }else if(Integer.valueOf(inputCode) < 1400){
            return "Mpumalanga";
        }else if(Integer.valueOf(inputCode) < 2200){
            return "Gauteng";
        }else if(Integer.valueOf(inputCode) < 2500){
            return "Mpumalanga";
        }else if(Integer.valueOf(inputCode) < 4731){
            return "Kwazulu Natal";
        }else if(Integer.valueOf(inputCode) < 6500){
            return "Eastern Cape";
        }else if(Integer.valueOf(inputCode) < 8100){
            return "Western Cape";
        }else
            return "Free State";

    }
}
