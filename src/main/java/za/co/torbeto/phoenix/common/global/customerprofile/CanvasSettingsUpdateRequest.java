/*
 * Wraps a CanvasSettings payload in a generic user request. valid() requires the payload to be
 * present and the parent's checks to pass. equals, hashCode and canEqual extend the parent's
 * versions with the single settings field, so two requests are equal only if both the parent's
 * state and the settings match.
 */
package za.co.torbeto.phoenix.common.global.customerprofile;

import za.co.torbeto.phoenix.common.global.customerprofile.dto.canvas.CanvasSettings;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class CanvasSettingsUpdateRequest extends GenericUserRequest {
    private CanvasSettings canvasSettings;

    public CanvasSettingsUpdateRequest() {
    }

    public CanvasSettingsUpdateRequest(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    public void setCanvasSettings(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof CanvasSettingsUpdateRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CanvasSettingsUpdateRequest)) return false;
        CanvasSettingsUpdateRequest other = (CanvasSettingsUpdateRequest) o;
        // Reverse canEqual check: a subclass that restricts canEqual will not compare equal to
        // this class in one direction only, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        final Object this$canvasSettings = this.getCanvasSettings();
        final Object other$canvasSettings = other.getCanvasSettings();
        if (this$canvasSettings == null ? other$canvasSettings != null : !this$canvasSettings.equals(other$canvasSettings))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        final Object $canvasSettings = this.getCanvasSettings();
        // Starts from the parent's hash, multiplies by 59 and adds the settings' hash, or 43 when
        // the settings are null, matching the fields that equals compares.
        result = result * 59 + ($canvasSettings == null ? 43 : $canvasSettings.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CanvasSettingsUpdateRequest(super=" + super.toString() + ", canvasSettings=" + this.getCanvasSettings() + ")";
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    @Override
    public boolean valid() {
        // Checks for null settings first, so the parent's validation is skipped when they are
        // missing. The contents of the settings are not inspected here, only their presence.
        return canvasSettings !=null && super.valid();
    }
}
