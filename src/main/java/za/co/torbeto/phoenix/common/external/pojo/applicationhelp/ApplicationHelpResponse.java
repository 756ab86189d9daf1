/*
 * Returns help text and a bold header line, along with the error code and description held by
 * StandardResponse. Lombok generates the accessors, equals and hashCode including the parent's
 * fields, a builder, and the no-arg and all-args constructors. The two hand-written constructors
 * build a failure reply from an error code, with or without a description.
 */
package za.co.torbeto.phoenix.common.external.pojo.applicationhelp;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@Data
@EqualsAndHashCode(callSuper = true)
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ApplicationHelpResponse extends StandardResponse {
    public ApplicationHelpResponse(ErrorCode errorCode, String description) {
        super(errorCode, description);
    }

    public ApplicationHelpResponse(ErrorCode errorCode) {
        super(errorCode);
    }

    private String helpContent;
    private String boldHeader;

    @Override
    public String toString() {
        return "TranHistoryResponse{" +
                "boldHeader='" + boldHeader + '\'' +
                ", helpContent='" + helpContent + '\'' +
                "} " + super.toString();
    }
}
