/*
 * Carries an array of tile sequence entries on top of the generic user request fields. valid()
 * accepts the request only when the parent's checks pass, the array is present and every entry
 * passes TileSequenceRequest.isValid.
 */
package za.co.torbeto.phoenix.common.global.customerprofile;

import java.util.Arrays;

import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

public class CanvasSequenceUpdateRequest extends GenericUserRequest {

    private static final long serialVersionUID = 7554649048619298543L;
    private TileSequenceRequest[] tileSequenceRequestArray;

    public void setTileSequenceRequestArray(TileSequenceRequest[] tileSequenceRequestArray) {
        this.tileSequenceRequestArray = tileSequenceRequestArray;
    }

    public CanvasSequenceUpdateRequest(TileSequenceRequest[] tileSequenceRequestArray) {
        this.tileSequenceRequestArray = tileSequenceRequestArray;
    }

    public CanvasSequenceUpdateRequest() {
    }

    public TileSequenceRequest[] getTileSequenceRequestArray() {
        return this.tileSequenceRequestArray;
    }

    @Override
    public boolean valid() {
        // Short-circuits left to right, so the stream runs only after the parent check and the
        // null check succeed. An empty array passes, because allMatch on an empty stream is true.
        return super.valid() && tileSequenceRequestArray != null
                && Arrays.stream(tileSequenceRequestArray).allMatch(TileSequenceRequest::isValid);
    }

    @Override
    public String toString() {
        // Calls valid(), so each time the request is printed, the parent's validation and every
        // entry's check run again.
        return "CanvasSequenceUpdateRequest{" +
                "tileSequenceRequestArray=" + Arrays.toString(tileSequenceRequestArray) +
                ", valid: " + valid() +
                "} " + super.toString();
    }
}
