/*
 * Pairs a total amount with the account type it belongs to.
 */
package za.co.torbeto.phoenix.common.global.financialreportsbatch.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class TotalsPerAccountType implements Serializable {

		private BigDecimal total;
		private String accountType;
	
		public TotalsPerAccountType(BigDecimal total, String accountType) {
			this.total = total;
			this.accountType = accountType;
		}

		public TotalsPerAccountType() {
		
		}

		/**
		 * Reads a two-element row as the total followed by the account type. A null total stays
		 * null here, unlike in the EFT holders, and the casts throw if the elements have other
		 * types.
		 */
		public TotalsPerAccountType(Object[] values) {
			this.total = (BigDecimal) values[0];
			this.accountType = (String) values[1];
		}

		public BigDecimal getTotal() {
			return total;
		}

		public void setTotal(BigDecimal total) {
			this.total = total;
		}

		public String getAccountType() {
			return accountType;
		}

		public void setAccountType(String accountType) {
			this.accountType = accountType;
		}
	
}
