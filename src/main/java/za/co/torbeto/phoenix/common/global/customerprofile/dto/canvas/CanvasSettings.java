/*
 * Groups a customer's canvas-wide flags with the list of per-account CanvasAccount entries; Lombok
 * supplies accessors, equals and constructors.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.dto.canvas;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class CanvasSettings implements Serializable {
  private boolean viewTransactionList;
  private boolean dailyEmailSummaryEnabled;
  private List<CanvasAccount> canvasAccounts;
}
