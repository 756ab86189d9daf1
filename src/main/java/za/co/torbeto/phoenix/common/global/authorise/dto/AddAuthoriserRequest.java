/*
 * Request to add authorisers for an account, inheriting the account fields and adding the list of
 * authorisers.
 */
package za.co.torbeto.phoenix.common.global.authorise.dto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class AddAuthoriserRequest extends GenericAccountRequest {
	List<Authoriser> authUserList;
}
