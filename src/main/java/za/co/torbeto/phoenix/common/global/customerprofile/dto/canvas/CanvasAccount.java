/*
 * Holds one account's display and notification settings on a customer's canvas. It is built either
 * field by field through the Lombok constructors or from a positional row of columns, and Lombok
 * generates the accessors, equals and hashCode.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto.canvas;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.Image;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CanvasAccount implements Serializable {
  private long id;
  private String relationship;
  private String accountNameAlias;
  private boolean viewInCanvas;
  private boolean mayReceiveNotifications;
  private int sequenceNumber;
  private String parameters;
  private long accountId;
  private long customerId;
  private boolean viewBuyMenuItem;
  private boolean viewPayMenuItem;
  /**
   * Left out of toString, and never set by the array constructor, so it stays null on objects
   * built that way.
   */
  @ToString.Exclude
  private Image image;

  // Columns in field order (image excluded); a null viewInCanvas defaults to true, a null sequenceNumber to 0.
  public CanvasAccount(Object[] obj) {
    // Numeric ids arrive as BigInteger; longValue keeps only the low 64 bits, so a larger value
    // wraps silently.
    this.id = ((BigInteger) obj[0]).longValue();
    this.relationship = (String) obj[1];
    this.accountNameAlias = (String) obj[2];
    this.viewInCanvas = Optional.ofNullable((Boolean) obj[3]).orElse(Boolean.TRUE);
    // Unlike viewInCanvas, a null here (or at columns 9 and 10) throws NullPointerException when
    // unboxed to boolean.
    this.mayReceiveNotifications = (Boolean) obj[4];
    this.sequenceNumber = Optional.ofNullable((Integer) obj[5]).orElse(0);
    this.parameters = (String) obj[6];
    this.accountId = ((BigInteger) obj[7]).longValue();
    this.customerId = ((BigInteger) obj[8]).longValue();
    this.viewBuyMenuItem = (Boolean) obj[9];
    this.viewPayMenuItem = (Boolean) obj[10];
  }
}
