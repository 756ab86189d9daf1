// Stands in for the bank's server: transfers, scheduled transfers, notice withdrawals, card switches, tile order and images.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.account.dto.GenericAccountRequest;
import za.co.torbeto.phoenix.common.global.account.enums.AccountType;
import za.co.torbeto.phoenix.common.global.card.dto.CardToggleRequest;
import za.co.torbeto.phoenix.common.global.card.dto.GenericCardRequest;
import za.co.torbeto.phoenix.common.global.card.dto.LockCardRequest;
import za.co.torbeto.phoenix.common.global.card.enums.CardWithdrawalStatus;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSequenceUpdateRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.TileSequenceRequest;
import za.co.torbeto.phoenix.common.global.customerprofile.dto.MiniTransaction;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawQueryRequest;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawQueryResponse;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawRequest;
import za.co.torbeto.phoenix.common.global.notice.dto.NoticeWithdrawResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleAddResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferAddRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferQueryRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferQueryResponse;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduleTransferUpdateRequest;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.dto.ScheduledTransfer;
import za.co.torbeto.phoenix.common.global.scheduledtransactions.enums.ScheduleType;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferRequest;
import za.co.torbeto.phoenix.common.global.transfer.dto.TransferResponse;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TransferHandlers {

    /** Days of notice a 7-day notice account needs, any other notice account, and days a broken notice still takes. */
    static final int SEVEN_DAY_NOTICE_DAYS = 7, NOTICE_DAYS = 32, BREAK_DAYS = 1;
    /** Yearly interest a notice account earns; breaking notice forgoes it over the notice period. */
    static final BigDecimal NOTICE_RATE = new BigDecimal("0.07");
    static final BigDecimal MINIMUM_FOREGONE = new BigDecimal("5.00");

    static final class Schedule {
        long id, fromAccountId, toAccountId;
        String reference;
        BigDecimal amount;
        ScheduleType type;
        Date startDate, endDate, lastRunDate;
        int occurrences, day;
    }

    /** Money under notice: it leaves the notice account for toAccountId on the due date. */
    static final class Notice {
        long fromAccountId, toAccountId;
        BigDecimal amount, foregone;
        String reference;
        Date due;
    }

    /**
     * A card's switches, by account (each card account carries one card). A card gives "1 cash" at a time: the
     * tile's switch (the only one the app sends) opens the ATM and closes it again.
     */
    static final class Card {
        CardWithdrawalStatus withdrawals = CardWithdrawalStatus.CASH_1;
        boolean locked, active, cancelled, cashOpen = withdrawals.isDefaultCashOpen();
    }

    private static final Map<Long, Schedule> schedules = new HashMap<>();
    private static final List<Notice> notices = new ArrayList<>();
    /** Also read by the profile, which shows each card's state on its tile. */
    static final Map<Long, Card> cards = new HashMap<>();

    private TransferHandlers() {}

    static void register(BankServer server) {
        State st = server.state;

        server.on("url_phoenix_transfer_money", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            settleNotices(st);
            TransferRequest req = call.body(TransferRequest.class);
            State.Account from = own(st, user, req.getAccountId());
            State.Account to = req.getToAccountId() == null ? null : st.accounts.get(req.getToAccountId());
            if (from == null || to == null || from == to) return PaymentHandlers.failed(new TransferResponse(), ErrorCode.INVALID_ACCOUNT, "Invalid account", st);
            if (req.getAmount() == null || req.getAmount().signum() <= 0) return PaymentHandlers.failed(new TransferResponse(), ErrorCode.INVALID_AMOUNT, "Invalid amount", st);
            if (req.getAmount().compareTo(available(from)) > 0)
                return PaymentHandlers.failed(new TransferResponse(), ErrorCode.CUSTOMER_LIMIT_OR_AVAILABLE_BALANCE_EXCEEDED, "Available balance exceeded", st);
            String text = req.getDescription() == null ? "" : " " + req.getDescription();
            State.Transaction out = st.post(from, req.getAmount().negate(), "Transfer to " + to.name + text);
            st.post(to, req.getAmount(), "Transfer from " + from.name + text);
            TransferResponse res = new TransferResponse(out.id, 0);
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_phoenix_scheduletransfer_query", call -> {
            ScheduleTransferQueryRequest req = call.body(ScheduleTransferQueryRequest.class);
            State.User user;
            try {
                user = requester(st, call, req);
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            if (own(st, user, req.getAccountId()) == null) return new ScheduleTransferQueryResponse(ErrorCode.INVALID_ACCOUNT);
            Schedule s = schedules.values().stream()
                    .filter(x -> x.fromAccountId == req.getAccountId() && x.toAccountId == req.getToAccountId()).findFirst().orElse(null);
            ScheduleTransferQueryResponse res = new ScheduleTransferQueryResponse(ErrorCode.SUCCESS, s == null ? null : transfer(s));
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_phoenix_scheduletransfer_add", call -> {
            ScheduleTransferAddRequest req = call.body(ScheduleTransferAddRequest.class);
            State.User user;
            try {
                user = requester(st, call, req);
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            State.Account from = own(st, user, req.getFromAccountId());
            if (from == null || !st.accounts.containsKey(req.getToAccountId()) || req.getFromAccountId() == req.getToAccountId())
                return new ScheduleAddResponse(ErrorCode.INVALID_ACCOUNT);
            if (schedules.values().stream().anyMatch(x -> x.fromAccountId == req.getFromAccountId() && x.toAccountId == req.getToAccountId()))
                return new ScheduleAddResponse(ErrorCode.ONLY_ONE_SCHEDULE_ALLOWED);
            Schedule s = new Schedule();
            s.id = st.newId();
            s.fromAccountId = req.getFromAccountId();
            s.toAccountId = req.getToAccountId();
            ErrorCode invalid = set(s, req.getAmount(), req.getReference(), req.getScheduleType(), req.getStartDate(), req.getEndDate(),
                    req.getNumberOfOccurrences(), req.getDay());
            if (invalid != null) return new ScheduleAddResponse(invalid);
            schedules.put(s.id, s);
            ScheduleAddResponse res = new ScheduleAddResponse(ErrorCode.SUCCESS, nextRun(s));
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_phoenix_scheduletransfer_update", call -> {
            ScheduleTransferUpdateRequest req = call.body(ScheduleTransferUpdateRequest.class);
            State.User user;
            try {
                user = requester(st, call, req);
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            Schedule s = schedules.get(req.getScheduleId());
            if (s == null || own(st, user, s.fromAccountId) == null) return new ScheduleAddResponse(ErrorCode.INVALID_ACCOUNT);
            // A schedule set to NEVER is ended.
            if (req.getScheduleType() == ScheduleType.NEVER) {
                schedules.remove(s.id);
                return new ScheduleAddResponse(ErrorCode.SUCCESS, null);
            }
            Schedule changed = new Schedule();
            changed.id = s.id;
            changed.fromAccountId = s.fromAccountId;
            changed.toAccountId = s.toAccountId;
            ErrorCode invalid = set(changed, req.getAmount(), req.getReference(), req.getScheduleType(), req.getStartDate(), req.getEndDate(),
                    req.getNumberOfOccurrences(), req.getDay());
            if (invalid != null) return new ScheduleAddResponse(invalid);
            schedules.put(s.id, changed);
            ScheduleAddResponse res = new ScheduleAddResponse(ErrorCode.SUCCESS, nextRun(changed));
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_phoenix_noticeaccount_query", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            settleNotices(st);
            NoticeWithdrawQueryRequest req = call.body(NoticeWithdrawQueryRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            if (account == null || !AccountType.isNotice(account.type)) return PaymentHandlers.failed(new NoticeWithdrawQueryResponse(), ErrorCode.INVALID_ACCOUNT, "Not a notice account", st);
            BigDecimal amount = req.getAmount() == null ? BigDecimal.ZERO : req.getAmount();
            BigDecimal free = available(account);
            NoticeWithdrawQueryResponse res = new NoticeWithdrawQueryResponse(daysOn(noticeDays(account)), daysOn(BREAK_DAYS),
                    foregone(account, amount), MINIMUM_FOREGONE, foregone(account, free), account.balance, free);
            res.setErrorCode(amount.compareTo(free) > 0 ? ErrorCode.INSUFFICIENT_FUNDS : ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_phoenix_noticeaccount_withdraw", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            settleNotices(st);
            NoticeWithdrawRequest req = call.body(NoticeWithdrawRequest.class);
            State.Account account = own(st, user, req.getAccountId());
            State.Account to = st.accounts.get(req.getToAccountId());
            if (account == null || !AccountType.isNotice(account.type) || to == null)
                return PaymentHandlers.failed(new NoticeWithdrawResponse(), ErrorCode.INVALID_ACCOUNT, "Invalid account", st);
            if (req.getAmount() == null || req.getAmount().signum() <= 0) return PaymentHandlers.failed(new NoticeWithdrawResponse(), ErrorCode.INVALID_AMOUNT, "Invalid amount", st);
            Notice n = new Notice();
            n.fromAccountId = account.id;
            n.toAccountId = to.id;
            n.amount = req.getAmount();
            n.reference = req.getReference();
            n.foregone = req.isBreakNotice() ? foregone(account, n.amount) : BigDecimal.ZERO.setScale(2);
            n.due = daysOn(req.isBreakNotice() ? BREAK_DAYS : noticeDays(account));
            if (n.amount.add(n.foregone).compareTo(available(account)) > 0)
                return PaymentHandlers.failed(new NoticeWithdrawResponse(), ErrorCode.INSUFFICIENT_FUNDS, ErrorCode.INSUFFICIENT_FUNDS.getText(), st);
            notices.add(n);
            NoticeWithdrawResponse res = new NoticeWithdrawResponse(n.due, MINIMUM_FOREGONE, n.foregone, available(account));
            res.setErrorCode(ErrorCode.SUCCESS);
            res.setTraceId(st.traceId());
            return res;
        });

        server.on("url_toggle_card", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            CardToggleRequest req = call.body(CardToggleRequest.class);
            Card card = card(st, user, req.getAccountId());
            if (card == null) return new StandardResponse(ErrorCode.CARD_NOT_FOUND, st.traceId());
            card.cashOpen = req.getCardWithdrawalStatus() == card.withdrawals ? !card.cashOpen : req.getCardWithdrawalStatus().isDefaultCashOpen();
            card.withdrawals = req.getCardWithdrawalStatus();
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });
        server.on("url_card_lock", call -> cardCall(st, call, LockCardRequest.class, card -> card.locked = true));
        server.on("url_card_unlock", call -> cardCall(st, call, LockCardRequest.class, card -> card.locked = false));
        server.on("url_card_activate", call -> cardCall(st, call, GenericCardRequest.class, card -> card.active = true));
        server.on("url_cancel_card", call -> cardCall(st, call, GenericCardRequest.class, card -> card.cancelled = true));

        // Each account named keeps its new place on the canvas (0: off the canvas), which the profile
        // returns as its sequence number; the accounts not named keep theirs. The app names only the
        // tile it moved onto a blank one.
        server.on("url_canvas_sequence_update", call -> {
            State.User user;
            try {
                user = call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            CanvasSequenceUpdateRequest req = call.body(CanvasSequenceUpdateRequest.class);
            TileSequenceRequest[] tiles = req.getTileSequenceRequestArray() == null ? new TileSequenceRequest[0] : req.getTileSequenceRequestArray();
            for (TileSequenceRequest t : tiles) {
                if (own(st, user, t.getAccountId()) == null && !FriendHandlers.shared(user, t.getAccountId()))
                    return new StandardResponse(ErrorCode.INVALID_ACCOUNT, st.traceId());
            }
            // a friend's tile keeps its place on this user's canvas only
            for (TileSequenceRequest t : tiles) {
                if (own(st, user, t.getAccountId()) != null) st.accounts.get(t.getAccountId()).sequence = t.getSequenceNumber();
                else FriendHandlers.place(user, t);
            }
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });

        server.on("url_download_phoenix_images", call -> {
            try {
                call.user();
            } catch (Call.Unauthorised e) {
                return e.body();
            }
            ImageDownloadRequest req = call.body(ImageDownloadRequest.class);
            List<Image> images = new ArrayList<>();
            for (ImageId id : req.getImages() == null ? new ArrayList<ImageId>() : req.getImages()) {
                byte[] bytes = id.getImageId() == null ? null : st.images.get(id.getImageId());
                if (bytes != null) images.add(new Image(id.getImageId(), id.isInfoOnly() ? null : bytes, false));
            }
            return new ImageDownloadResponse(images.isEmpty() ? ErrorCode.FILE_NOT_FOUND : ErrorCode.SUCCESS, st.traceId(), images);
        });
    }

    private interface CardChange {
        void apply(Card card);
    }

    private static <T extends GenericAccountRequest> Object cardCall(State st, Call call, Class<T> type, CardChange change) throws Exception {
        State.User user;
        try {
            user = call.user();
        } catch (Call.Unauthorised e) {
            return e.body();
        }
        T req = call.body(type);
        Card card = card(st, user, req.getAccountId());
        if (card == null || card.cancelled) return new StandardResponse(ErrorCode.CARD_NOT_FOUND, st.traceId());
        change.apply(card);
        return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
    }

    /** The card on one of the user's cheque accounts. */
    private static Card card(State st, State.User user, Long accountId) {
        State.Account account = own(st, user, accountId);
        if (account == null || account.type != AccountType.CHECK) return null;
        return cards.computeIfAbsent(account.id, id -> new Card());
    }

    /**
     * The schedule screens send no token: their caller is the user the request names, on a device
     * paired to that user. A request that does carry a token is checked as any other.
     */
    private static State.User requester(State st, Call call, GenericUserRequest req) throws Call.Unauthorised {
        if (call.header("Authorization") != null) return call.user();
        State.User user = req.getUserId() == null ? null : st.users.get(req.getUserId());
        if (user == null || req.getDeviceInfo() == null || !st.paired(req.getDeviceInfo().getDeviceSerialNumber(), user.id))
            throw new Call.Unauthorised("Not logged in");
        return user;
    }

    /** The account if it belongs to the user's customer. */
    private static State.Account own(State st, State.User user, Long accountId) {
        State.Account a = accountId == null ? null : st.accounts.get(accountId);
        return a != null && a.customerId == user.customerId ? a : null;
    }

    /** The notices still running on an account, as its tile lists them: due date, reference, amount out. */
    static List<MiniTransaction> notices(long accountId) {
        List<MiniTransaction> list = new ArrayList<>();
        for (Notice n : notices) {
            if (n.fromAccountId != accountId) continue;
            list.add(new MiniTransaction(n.due, "Notice" + (n.reference == null || n.reference.isEmpty() ? "" : ": " + n.reference), n.amount.negate()));
        }
        return list;
    }

    /** The balance less what is under notice. */
    private static BigDecimal available(State.Account account) {
        BigDecimal held = BigDecimal.ZERO;
        for (Notice n : notices) if (n.fromAccountId == account.id) held = held.add(n.amount).add(n.foregone);
        return account.balance.subtract(held);
    }

    /** Pays out every notice that has come due. */
    private static void settleNotices(State st) {
        Date now = new Date();
        for (Iterator<Notice> it = notices.iterator(); it.hasNext(); ) {
            Notice n = it.next();
            if (n.due.after(now)) continue;
            it.remove();
            State.Account from = st.accounts.get(n.fromAccountId), to = st.accounts.get(n.toAccountId);
            String ref = n.reference == null ? "" : " " + n.reference;
            st.post(from, n.amount.negate(), "Notice withdrawal" + ref);
            if (n.foregone.signum() > 0) st.post(from, n.foregone.negate(), "Interest forgone");
            st.post(to, n.amount, "From notice account " + from.name + ref);
        }
    }

    private static int noticeDays(State.Account account) {
        return account.type == AccountType.NOTICE_DEPOSIT_7DAY ? SEVEN_DAY_NOTICE_DAYS : NOTICE_DAYS;
    }

    private static BigDecimal foregone(State.Account account, BigDecimal amount) {
        BigDecimal interest = amount.multiply(NOTICE_RATE).multiply(BigDecimal.valueOf(noticeDays(account)))
                .divide(BigDecimal.valueOf(365), 2, RoundingMode.HALF_UP);
        return interest.max(MINIMUM_FOREGONE);
    }

    private static Date daysOn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static ErrorCode set(Schedule s, BigDecimal amount, String reference, ScheduleType type, Date start, Date end, int occurrences, int day) {
        if (amount == null || amount.signum() <= 0) return ErrorCode.INVALID_AMOUNT;
        if (type == null || type == ScheduleType.NEVER) return ErrorCode.INVALID_SCHEDULE_TYPE;
        if (start == null) return ErrorCode.INVALID_INPUT_DATA;
        if (type == ScheduleType.WEEKLY && (day < 1 || day > 7) || type == ScheduleType.MONTHLY && (day < 1 || day > 31))
            return ErrorCode.INVALID_DAY;
        s.amount = amount;
        s.reference = reference;
        s.type = type;
        s.startDate = start;
        s.endDate = type == ScheduleType.ONCE_OFF ? start : end;
        s.occurrences = type == ScheduleType.ONCE_OFF ? 1 : occurrences;
        s.day = day;
        return null;
    }

    /** The first run on or after today: the start date stepped by a week or a month, no later than the end date. */
    static Date nextRun(Schedule s) {
        Calendar run = Calendar.getInstance();
        run.setTime(s.startDate);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        int runs = 1;
        while (run.before(today) && s.type != ScheduleType.ONCE_OFF) {
            run.add(s.type == ScheduleType.WEEKLY ? Calendar.WEEK_OF_YEAR : Calendar.MONTH, 1);
            runs++;
        }
        if (run.before(today) || s.endDate != null && run.getTime().after(s.endDate) || s.occurrences > 0 && runs > s.occurrences) return null;
        return run.getTime();
    }

    private static ScheduledTransfer transfer(Schedule s) {
        return new ScheduledTransfer(s.id, s.toAccountId, s.reference, s.amount, s.type, nextRun(s), s.lastRunDate, s.endDate, s.occurrences, s.day);
    }
}
