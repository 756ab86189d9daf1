/*
 * Returns an issued token with two stamp values and the text of an SMS response, on top of the
 * code and message from StandardResponse. Each field carries its own Lombok getter and setter.
 */
package za.co.torbeto.phoenix.common.global.shoprite.dto.internal;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

@NoArgsConstructor
@ToString(callSuper = true)
public class ShopriteTokenResponse extends StandardResponse {
    @Getter
    @Setter
    private String token;

    @Getter
    @Setter
    private Long stampRotation;

    @Getter
    @Setter
    private Long stampDateTime;

    @Getter
    @Setter
    private String smsResponse;

    /**
     * Runs the no-argument superclass constructor implicitly, so code and message keep the
     * StandardResponse defaults and must be set separately where needed.
     */
    public ShopriteTokenResponse(String token, Long stampRotation, Long stampDateTime, String smsResponse ) {
        this.token = token;
        this.stampRotation = stampRotation;
        this.stampDateTime = stampDateTime;
        this.smsResponse = smsResponse;
    }

    /**
     * Sets code and message through StandardResponse first, then assigns the four token fields.
     */
    public ShopriteTokenResponse(ErrorCode code, String message, String token, Long stampRotation, Long stampDateTime, String smsResponse ) {
        super(code, message);
        this.token = token;
        this.stampRotation = stampRotation;
        this.stampDateTime = stampDateTime;
        this.smsResponse = smsResponse;
    }
}
