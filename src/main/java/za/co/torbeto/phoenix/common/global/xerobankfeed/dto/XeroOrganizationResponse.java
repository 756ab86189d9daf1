/*
 * Response carrying the name of a Xero organization, built from that name on success or from an
 * error code and message on failure.
 */
package za.co.torbeto.phoenix.common.global.xerobankfeed.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class XeroOrganizationResponse extends StandardResponse {

    private String organizationName;

    public XeroOrganizationResponse() {
    }

    public XeroOrganizationResponse(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     * The failure form sets no name, so organizationName stays null.
     */
    public XeroOrganizationResponse(ErrorCode errorCode, String errorMsg){
        super(errorCode, errorMsg);
    }
}
