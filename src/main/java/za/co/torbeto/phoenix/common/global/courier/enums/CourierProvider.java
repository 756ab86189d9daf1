/*
 * Lists the supported courier providers, each with a display name and a one-letter code, and
 * resolves a provider from its name.
 */
package za.co.torbeto.phoenix.common.global.courier.enums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum CourierProvider {

  PARGO("Pargo", "P"),
  DSV("DSV", "D")
  ;

  private static final Logger log = LoggerFactory.getLogger(CourierProvider.class);

  private String name;
  private String code;

  CourierProvider(String name, String code) {
    this.name = name;
    this.code = code;
  }

  public String getName() { return name; }

  public String getCode() { return code; }

   /**
    * Compares against name, not code, ignoring case: "pargo" returns PARGO while "P" returns null.
    * A null argument also returns null. Both the input and any match are logged at info level.
    */
   public static CourierProvider fromString(String courierName){

    log.info("text {}", courierName);

      for (CourierProvider temp : CourierProvider.values()) {

        if (temp.name.equalsIgnoreCase(courierName)) {
          log.info("courierProvider {}", temp);

          return temp;
        }
      }

    return null;
  }

}
