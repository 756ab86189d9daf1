/*
 * Carries the target of an unfriend action, either a friend's user id or a pending entry id, plus
 * a canvas flag, on top of the device, customer and account data handled by GenericAccountRequest.
 * Each constructor passes its leading arguments to the matching parent constructor and may then
 * fill the three local fields; fields it skips stay null or false. valid() decides whether the
 * request can be acted on by combining the id rule with the parent's check.
 */
package za.co.torbeto.phoenix.common.global.friend.dto;

import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;

public class UnfriendRequest extends GenericAccountRequest {

    private static final long serialVersionUID = 8570070904060320256L;

    private Long friendUserId,
            pendingId;

    /**
     * Primitive, so it is false when a constructor leaves it out; the Boolean constructor
     * arguments and the setter unbox into it, so passing null throws NullPointerException.
     */
    private boolean fromCanvas;

    public UnfriendRequest(DeviceInfo deviceInfo, Long customerId, Long accountId, Long friendUserId, Long pendingId, Boolean fromCanvas) {
        super(deviceInfo, customerId, accountId);
        this.friendUserId = friendUserId;
        this.pendingId = pendingId;
        this.fromCanvas = fromCanvas;
    }

    public UnfriendRequest(DeviceInfo deviceInfo, Long customerId, Long friendUserId, Long pendingId, Boolean fromCanvas) {
        super(deviceInfo, customerId);
        this.friendUserId = friendUserId;
        this.pendingId = pendingId;
        this.fromCanvas = fromCanvas;
    }

    public UnfriendRequest(Long friendUserId, Long pendingId, Boolean fromCanvas) {
        this.friendUserId = friendUserId;
        this.pendingId = pendingId;
        this.fromCanvas = fromCanvas;
    }

    public UnfriendRequest(Long customerId, Long friendUserId, Long pendingId, Boolean fromCanvas) {
        super(customerId);
        this.friendUserId = friendUserId;
        this.pendingId = pendingId;
        this.fromCanvas = fromCanvas;
    }

    public UnfriendRequest(Long customerId, Long accountId, Long friendUserId, Long pendingId, Boolean fromCanvas) {
        super(customerId, accountId);
        this.friendUserId = friendUserId;
        this.pendingId = pendingId;
        this.fromCanvas = fromCanvas;
    }

    public UnfriendRequest(DeviceInfo deviceInfo, Long customerId, Long accountId) {
        super(deviceInfo, customerId, accountId);
    }

    public UnfriendRequest(DeviceInfo deviceInfo, Long customerId) {
        super(deviceInfo, customerId);
    }

    public UnfriendRequest() {
    }

    public UnfriendRequest(Long customerId) {
        super(customerId);
    }

    public Long getFriendUserId() {
        return friendUserId;
    }

    public void setFriendUserId(Long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public Long getPendingId() {
        return pendingId;
    }

    public void setPendingId(Long pendingId) {
        this.pendingId = pendingId;
    }

    public Boolean isFromCanvas() {
        return fromCanvas;
    }

    public void setFromCanvas(Boolean fromCanvas) {
        this.fromCanvas = fromCanvas;
    }

    @Override
    public boolean valid() {
        //at least friend Id or Pending Id needs to be present
        if (friendUserId == null || friendUserId <= 0) {
            // With no positive friendUserId the request is valid only when pendingId is positive
            // and the parent check passes, e.g. friendUserId null with pendingId 7 gives true.
            return !(pendingId == null || pendingId <= 0 || !super.valid());
        }

        // A positive friendUserId is valid only without a positive pendingId, so exactly one id
        // may be set: friendUserId 5 with pendingId 7 gives false, while with pendingId 0 it gives
        // true if the parent check passes.
        return !((pendingId != null && pendingId > 0) || !super.valid());
    }

    @Override
    public String toString() {
        return "UnfriendRequest{" +
                "friendUserId=" + friendUserId +
                ", pendingId=" + pendingId +
                ", fromCanvas=" + fromCanvas +
                "} " + super.toString();
    }
}
