/*
 * Serializable record of who started a transaction, when, in what role, and whether they are a
 * mandated official.
 */
package za.co.torbeto.phoenix.common.global.authchain.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TransactionInitiator implements Serializable{

	private static final long serialVersionUID = -5796262393327420911L;
	private String name;
	private Date when;
	/**
	 * Lombok drops the is prefix for this boolean, giving isMandatedOfficial() and
	 * setMandatedOfficial().
	 */
	private boolean isMandatedOfficial;
	private String role;
}
