// Stands in for the bank's server: login tokens, forgetting a user, task counts, users on a device.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.auth.LoginRequest;
import za.co.torbeto.phoenix.common.external.pojo.auth.LoginResponse;
import za.co.torbeto.phoenix.common.external.pojo.auth.Token;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUser;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUserRequest;
import za.co.torbeto.phoenix.common.external.pojo.device.DeviceUserResponse;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceInfo;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskCountResponse;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class LoginHandlers {

    /** LoginActivity, LoginNewActivity and XeroNotificationActivity read error code 3 as "invalid PIN". */
    static final int REQUEST_NOTAUTH = 3;

    private LoginHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("url_getPLoginToken", call -> login(st, call.body(LoginRequest.class)));
        server.onWithArgument("url_forgetme", call -> forget(st, call.rest));
        server.on("url_phoenix_taskcount", call -> taskCount(st, call.body(GenericUserRequest.class)));
        server.on("url_phoenix_users_get_paired", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            return pairedUsers(st, call.body(DeviceUserRequest.class));
        });
    }

    /**
     * getPLoginToken: userId as text, password = the PIN encrypted with the backend key (plain
     * from XeroNotificationActivity), x "Initial" or "subsequent" (RefreshToken), deviceInfo.
     */
    static LoginResponse login(State st, LoginRequest req) {
        LoginResponse res = new LoginResponse();
        res.setTraceId(st.traceId());
        String id = req.getUserId() == null ? "" : req.getUserId().trim();
        State.User user = id.matches("\\d+") ? st.users.get(Long.parseLong(id)) : null;
        DeviceInfo device = req.getDeviceInfo();
        if (user == null) {
            res.setErrorCode(ErrorCode.USER_NOT_FOUND);
        } else if (device == null || !st.paired(device.getDeviceSerialNumber(), user.id)) {
            res.setErrorCode(ErrorCode.DEVICE_NOT_PAIRED);
        } else if (!st.pin(req.getPassword()).equals(user.pin)) {
            res.setErrorCode(ErrorCode.getErrorCodeFromInt(REQUEST_NOTAUTH));
            res.setErrorCodeMessage(ErrorCode.AUTHENTICATION_FAILURE.getText());
        } else {
            user.lastActive = new Date();
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setToken(new Token(st.tokenSeconds, st.issueToken(user)));
        }
        return res;
    }

    /** GET url_forgetme + user id (or phone): the user is unpaired from every device and logged out. */
    static Call.Reply forget(State st, String who) {
        State.User user = who.matches("\\d+") ? st.users.get(Long.parseLong(who)) : null;
        if (user == null) user = st.users.values().stream()
                .filter(u -> u.phone.equals(who) || u.fullPhone.equals(who)).findFirst().orElse(null);
        if (user == null) return Call.Reply.text(404, "User not found");
        long id = user.id;
        st.pairings.stream().filter(p -> p.userId == id && p.deactivated == null).forEach(p -> p.deactivated = new Date());
        st.sessions.values().removeIf(s -> s.userId == id);
        return Call.Reply.text(200, "User " + id + " deleted");
    }

    /** Asked before login too (no token): the user must be on the asking device. */
    static TaskCountResponse taskCount(State st, GenericUserRequest req) {
        State.User user = req.getUserId() == null ? null : st.users.get(req.getUserId());
        if (user == null) return new TaskCountResponse(ErrorCode.USER_NOT_FOUND, st.traceId());
        DeviceInfo device = req.getDeviceInfo();
        if (device == null || !st.paired(device.getDeviceSerialNumber(), user.id)) {
            return new TaskCountResponse(ErrorCode.DEVICE_NOT_PAIRED, st.traceId());
        }
        TaskCountResponse res = new TaskCountResponse(ErrorCode.SUCCESS, st.traceId());
        res.setCount(st.openTasks(user.id));
        res.setLastActive(user.lastActive);
        return res;
    }

    static DeviceUserResponse pairedUsers(State st, DeviceUserRequest req) {
        List<DeviceUser> list = new ArrayList<>();
        for (State.Pairing p : st.pairingsOn(req.getDeviceSerialNumber() == null ? "" : req.getDeviceSerialNumber())) {
            State.User user = st.users.get(p.userId);
            DeviceUser du = new DeviceUser();
            du.name = user.name;
            du.phoneCountry = user.idd;
            du.phoneNumber = user.phone;
            du.pairedDate = p.paired;
            du.pairedLongitude = p.longitude;
            du.pairedLattitude = p.latitude;
            du.userId = user.id;
            if (user.imageId != null) {
                du.image = new Image(user.imageId, req.isIncludeImageBytes() ? st.images.get(user.imageId) : null, true);
            }
            list.add(du);
        }
        DeviceUserResponse res = new DeviceUserResponse(ErrorCode.SUCCESS, st.traceId());
        res.setDeviceUsers(list);
        return res;
    }
}
