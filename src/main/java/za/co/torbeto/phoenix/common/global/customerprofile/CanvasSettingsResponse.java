/*
 * Standard response that adds a CanvasSettings payload. equals and hashCode extend the parent's
 * versions with that one field, and canEqual keeps equality symmetric when subclasses are
 * involved. The three-argument constructor hands the message and response code to the parent.
 */
package za.co.torbeto.phoenix.common.global.customerprofile;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.canvas.CanvasSettings;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class CanvasSettingsResponse extends StandardResponse {
    private CanvasSettings canvasSettings;

    public CanvasSettingsResponse() {
    }
    public CanvasSettingsResponse(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    public void setCanvasSettings(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof CanvasSettingsResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CanvasSettingsResponse)) return false;
        CanvasSettingsResponse other = (CanvasSettingsResponse) o;
        // Asks the other object whether it accepts this one, so a subclass that narrows canEqual
        // is never equal to a plain instance in one direction only.
        if (!other.canEqual(this)) return false;
        // The parent's fields must also match. A difference there makes two responses with
        // identical settings unequal.
        if (!super.equals(o)) return false;
        CanvasSettings this$canvasSettings = this.getCanvasSettings();
        CanvasSettings other$canvasSettings = other.getCanvasSettings();
        if (this$canvasSettings == null ? other$canvasSettings != null : !this$canvasSettings.equals(other$canvasSettings))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        final Object $canvasSettings = this.getCanvasSettings();
        // Mixes the settings into the parent's hash by multiplying by 59 and adding the settings'
        // hash, or the constant 43 when the settings are null. Objects that are equal under equals
        // therefore produce the same value.
        result = result * 59 + ($canvasSettings == null ? 43 : $canvasSettings.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CanvasSettingsResponse(super=" + super.toString() + ", canvasSettings=" + this.getCanvasSettings() + ")";
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    /**
     * Takes the message first but passes the two values to the parent as (responseCode, message),
     * so callers must follow this parameter order, not the parent's.
     */
    public CanvasSettingsResponse(String message, ErrorCode responseCode, CanvasSettings canvasSettings) {
        super(responseCode, message);
        this.canvasSettings = canvasSettings;
    }
}
