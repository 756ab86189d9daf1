// Stands in for the bank's server: friends of an account (find, add, invite, list, unfriend) and app invites.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.invite.SendInviteRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.TileSequenceRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.AlternateView;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MenuOption;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.AddFriendRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.FindFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.Friend;
import za.co.torbeto.phoenix.common.global.friend.dto.FriendListResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.GenericPhoneRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.InviteFriendRequest;
import za.co.torbeto.phoenix.common.global.friend.dto.InviteFriendResponse;
import za.co.torbeto.phoenix.common.global.friend.dto.UnfriendRequest;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.jpalibrary.entity.sql.customerprofile.ProfileAccount;

import java.math.BigDecimal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FriendHandlers {

    /** Per account: the friends added (keyed by user id) and the people invited (keyed by phone). */
    private static final Map<Long, Map<String, Friend>> friends = new HashMap<>();
    /** App invitations sent, per inviting user: the full phone numbers. */
    static final Map<Long, List<String>> invites = new HashMap<>();
    /** Per account shared with friends: its tile's place on each friend's canvas, by the friend's user id. */
    private static final Map<Long, Map<Long, Integer>> places = new HashMap<>();

    private FriendHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("url_phoenix_friend_find", call -> {
            call.user();
            GenericPhoneRequest req = call.body(GenericPhoneRequest.class);
            State.User found = byPhone(st, req.getPhoneCountryCode(), req.getPhoneNumber());
            // not a customer: the app offers to invite the number
            if (found == null) return new FindFriendResponse(ErrorCode.INVALID_PHONENUMBER);
            return new FindFriendResponse(ErrorCode.SUCCESS, friend(st, found, "Active"));
        });
        server.on("url_phoenix_friend_add", call -> {
            State.User user = call.user();
            AddFriendRequest req = call.body(AddFriendRequest.class);
            State.Account account = ownAccount(st, user, req.getAccountId());
            State.User other = req.getFriendUserId() == null ? null : st.users.get(req.getFriendUserId());
            if (account == null || other == null || other.id == user.id) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            Map<String, Friend> list = friends.computeIfAbsent(account.id, k -> new LinkedHashMap<>());
            if (list.containsKey("u" + other.id)) return new StandardResponse(ErrorCode.FRIEND_ALREADY_ADDED, st.traceId());
            list.put("u" + other.id, friend(st, other, "Active"));
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });
        server.on("url_phoenix_friend_invite", call -> {
            State.User user = call.user();
            InviteFriendRequest req = call.body(InviteFriendRequest.class);
            State.Account account = ownAccount(st, user, req.getAccountId());
            if (account == null || req.getPhoneNumber() == null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            String phone = full(req.getPhoneCountryCode(), req.getPhoneNumber());
            Friend invited = new Friend(0L, req.getPhoneNumber(), req.getName(), new Date(), "Invited", noImage(), st.newId(), req.getPhoneCountryCode());
            friends.computeIfAbsent(account.id, k -> new LinkedHashMap<>()).put("p" + phone, invited);
            System.out.println("SMS to " + phone + ": " + user.name + " invites you to bank with them.");
            InviteFriendResponse res = new InviteFriendResponse();
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setMessage("Invitation sent to " + req.getName());
            return res;
        });
        server.on("url_phoenix_friend_list", call -> {
            State.User user = call.user();
            State.Account account = ownAccount(st, user, call.body(GenericAccountRequest.class).getAccountId());
            if (account == null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            return list(account);
        });
        server.on("url_phoenix_friend_unfriend", call -> {
            State.User user = call.user();
            UnfriendRequest req = call.body(UnfriendRequest.class);
            State.Account account = ownAccount(st, user, req.getAccountId());
            // a friend may remove themself from the account (its tile's menu on their canvas)
            if (account == null) return unfriendSelf(st, user, req);
            Map<String, Friend> list = friends.getOrDefault(account.id, new LinkedHashMap<>());
            // a friend by user id, an invitation by its pending id
            boolean removed = req.getFriendUserId() != null && req.getFriendUserId() > 0 ? list.remove("u" + req.getFriendUserId()) != null
                    : list.values().removeIf(f -> f.getPendingId() != null && f.getPendingId() > 0 && f.getPendingId().equals(req.getPendingId()));
            if (!removed) return new StandardResponse(ErrorCode.USER_NOT_FOUND, st.traceId());
            return list(account);
        });
        server.on("url_phoenix_invite_someone", call -> {
            State.User user = call.user();
            SendInviteRequest req = call.body(SendInviteRequest.class);
            if (req.getPhoneNumber() == null || req.getPhoneNumber().isBlank()) return new StandardResponse(ErrorCode.INVALID_PHONENUMBER, st.traceId());
            String phone = full(req.getPhoneCountryCode(), req.getPhoneNumber());
            if (st.users.values().stream().anyMatch(u -> u.fullPhone.equals(phone))) return new StandardResponse(ErrorCode.PHONE_ALREADY_INUSE, st.traceId());
            invites.computeIfAbsent(user.id, k -> new ArrayList<>()).add(phone);
            System.out.println("SMS to " + phone + ": " + user.name + " invites " + req.getName() + " to download the app.");
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });
    }

    /** The caller off the friends of another customer's account, with the place of its tile on their canvas. */
    private static StandardResponse unfriendSelf(State st, State.User user, UnfriendRequest req) {
        State.Account account = req.getAccountId() == null ? null : st.accounts.get(req.getAccountId());
        Map<String, Friend> list = account == null ? null : friends.get(account.id);
        if (list == null || req.getFriendUserId() == null || req.getFriendUserId() != user.id || list.remove("u" + user.id) == null)
            return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
        places.getOrDefault(account.id, new HashMap<>()).remove(user.id);
        return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
    }

    /**
     * The profile's friend part: the user's own tiles tell whether their accounts have friends, and each account
     * another customer shared with the user follows as a friend's tile (its owner's name and phone, the day it was
     * shared, no balance), which takes payments dropped on it and whose menu removes the user as a friend.
     */
    static void friendTiles(State st, State.User user, List<ProfileAccount> tiles) {
        for (ProfileAccount pa : tiles) pa.setHasFriends(!friends.getOrDefault(pa.getAccountid(), new LinkedHashMap<>()).isEmpty());
        int sequence = tiles.stream().mapToInt(ProfileAccount::getSequenceNumber).max().orElse(0);
        for (Map.Entry<Long, Map<String, Friend>> shared : friends.entrySet()) {
            Friend f = shared.getValue().get("u" + user.id);
            State.Account account = st.accounts.get(shared.getKey());
            if (f == null || account == null) continue;
            State.Customer owner = st.customers.get(account.customerId);
            State.User ownerUser = st.users.values().stream().filter(u -> u.customerId == owner.id).findFirst().orElse(null);
            ProfileAccount pa = new ProfileAccount(account.id);
            pa.setAccountid(account.id);
            pa.setAccounttype(account.type.ordinal());
            pa.setName(account.name);
            pa.setBalance(BigDecimal.ZERO);
            pa.setAvailablebalance(BigDecimal.ZERO);
            pa.setDisplayBalance(BigDecimal.ZERO);
            pa.setSavingsgoalamount(BigDecimal.ZERO);
            pa.setAuthAmount(BigDecimal.ZERO);
            pa.setNextLevel(BigDecimal.ZERO);
            pa.setCustomerid(owner.id);
            pa.setCustomertype(owner.type);
            pa.setCustomerName(owner.preferredName);
            pa.setCustomerFullName(owner.firstNames + " " + owner.surname);
            String imageId = ownerUser == null || ownerUser.imageId == null ? "" : ownerUser.imageId;
            pa.setImage(new Image(imageId, new byte[0], !imageId.isEmpty()));
            pa.setKycStatus(owner.kycStatus);
            pa.setCreatedDate(f.getDateFriended());
            pa.setFriend(true);
            pa.setFriendUserId(user.id);
            pa.setViewInCanvas(true);
            Integer place = places.getOrDefault(account.id, new HashMap<>()).get(user.id);
            sequence = place != null && place > 0 ? place : sequence + 1;
            pa.setSequenceNumber(sequence);
            pa.setIcon("ic_current");
            pa.setMnuColour("ic_menu_black");
            pa.setStatusIcon("");
            pa.setStatusText("");
            pa.setParameters("");
            pa.setAlternateView(new AlternateView("", new Image("", new byte[0], false), owner.preferredName,
                    ownerUser == null ? "" : ownerUser.fullPhone, null));
            pa.setMnuOptions(new ArrayList<>(List.of(new MenuOption("Unfriend", "t_unfriend"))));
            pa.setTransactions(new ArrayList<>());
            tiles.add(pa);
        }
    }

    /** Whether the account is shared with the user as a friend. */
    static boolean shared(State.User user, Long accountId) {
        return friends.getOrDefault(accountId, new LinkedHashMap<>()).containsKey("u" + user.id);
    }

    /** The place of a friend's tile on the user's canvas. */
    static void place(State.User user, TileSequenceRequest tile) {
        places.computeIfAbsent(tile.getAccountId(), k -> new HashMap<>()).put(user.id, tile.getSequenceNumber());
    }

    private static FriendListResponse list(State.Account account) {
        FriendListResponse res = new FriendListResponse(new ArrayList<>(friends.getOrDefault(account.id, new LinkedHashMap<>()).values()));
        res.setErrorCode(ErrorCode.SUCCESS);
        return res;
    }

    /** The caller's own account with that id, or null. */
    private static State.Account ownAccount(State st, State.User user, Long accountId) {
        State.Account account = accountId == null ? null : st.accounts.get(accountId);
        return account != null && account.customerId == user.customerId ? account : null;
    }

    /** Country code and number as registration stores them: digits only, the number's leading 0 dropped. */
    private static String full(String idd, String number) {
        return (idd == null ? "27" : idd.replaceAll("\\D", "")) + number.replaceAll("\\D", "").replaceFirst("^0", "");
    }

    static State.User byPhone(State st, String idd, String number) {
        if (number == null) return null;
        String phone = full(idd, number);
        return st.users.values().stream().filter(u -> u.fullPhone.replaceAll("\\D", "").equals(phone)).findFirst().orElse(null);
    }

    private static Friend friend(State st, State.User u, String status) {
        // the app reads both ids as numbers: a friend has user id and pending id 0, an invitation the reverse
        Friend f = new Friend(u.id, u.phone, u.name, new Date(), status, noImage(), 0L, u.idd);
        if (u.imageId != null) {
            f.getImage().setImageId(u.imageId);
            f.getImage().setFace(true);
        }
        return f;
    }

    private static Image noImage() {
        Image image = new Image();
        image.setImageId("");
        image.setImageBytes(new byte[0]);
        return image;
    }
}
