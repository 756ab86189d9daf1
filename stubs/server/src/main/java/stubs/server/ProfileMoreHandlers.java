// Stands in for the bank's server: "who am I", KYC documents, tasks, paired devices and app settings.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentListRequest;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentListResponse;
import za.co.torbeto.phoenix.common.external.pojo.registration.document.DocumentVO;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoami.WhoAmIUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoami.dto.WhoAmI;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisResponse;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisUpdateRequest;
import za.co.torbeto.phoenix.common.external.pojo.whoisthis.dto.WhoIsThis;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;
import za.co.torbeto.phoenix.common.global.account.dto.Address;
import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSettingsResponse;
import za.co.torbeto.phoenix.common.global.customerprofile.CanvasSettingsUpdateRequest;
import za.co.torbeto.phoenix.common.global.device.dto.DeviceListResponse;
import za.co.torbeto.phoenix.common.global.device.dto.DevicePairingRequest;
import za.co.torbeto.phoenix.common.global.device.dto.UserDevice;
import za.co.torbeto.phoenix.common.global.document.dto.RegistrationDocument;
import za.co.torbeto.phoenix.common.global.document.dto.SubmitDocumentRequest;
import za.co.torbeto.phoenix.common.global.document.dto.SubmitDocumentResponse;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;
import za.co.torbeto.phoenix.common.global.task.TaskListResponse;
import za.co.torbeto.phoenix.common.global.task.TaskVO;
import za.co.torbeto.phoenix.common.global.user.dto.GenericUserRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ProfileMoreHandlers {

    /** The documents every individual customer must have on file. */
    static final DocumentType[] REQUIRED = {DocumentType.ID_DOCUMENT, DocumentType.POA, DocumentType.PHOTO};

    /** Documents uploaded after registration, per customer. */
    private static final Map<Long, Map<DocumentType, byte[]>> documents = new HashMap<>();

    private ProfileMoreHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("url_phoenix_whoami_get", call -> {
            State.User user = call.user();
            State.Customer c = st.customers.get(user.customerId);
            WhoAmI whoAmI = WhoAmI.builder().phoneNumber(user.phone).phoneCountryCode(user.idd).nickName(c.preferredName)
                    .title(c.title).firstName(nz(c.firstNames)).middleNames("").lastName(nz(c.surname)).idNumber(nz(c.idNumber))
                    .email(nz(c.email)).nationality(c.nationality).recoveryPhone(nz(c.recoveryPhone))
                    .recoveryPhoneCountryCode(user.idd).recoveryEmail(nz(c.recoveryEmail))
                    .incomeSource(c.incomeSource).sourceOfWealth(c.sourceOfWealth).build();
            // the residential address registered (its kind of dwelling is asked on the first page)
            if (c.address != null) {
                whoAmI.setResComplex(c.address.getComplex());
                whoAmI.setResStreet(c.address.getStreet());
                whoAmI.setResSuburb(c.address.getSuburb());
                whoAmI.setResProvince(c.address.getProvince());
                whoAmI.setResAreaCode(c.address.getCode());
                whoAmI.setResLatitude(c.address.getLatitude());
                whoAmI.setResLongitude(c.address.getLongitude());
                whoAmI.setResidentialTypeOf(c.address.getTypeOf());
            }
            return new WhoAmIResponse(ErrorCode.SUCCESS.getText(), ErrorCode.SUCCESS, whoAmI);
        });
        server.on("url_phoenix_whoami_update", call -> {
            State.User user = call.user();
            State.Customer c = st.customers.get(user.customerId);
            WhoAmI w = call.body(WhoAmIUpdateRequest.class).getNewWhoAmI();
            if (w == null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA);
            if (w.getEmail() != null && st.emailInUse(w.getEmail(), c.id)) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, "E-mail address in use", st.traceId());
            if (w.getNickName() != null) c.preferredName = w.getNickName();
            if (w.getLastName() != null) c.surname = w.getLastName();
            if (w.getEmail() != null) c.email = w.getEmail();
            if (w.getRecoveryPhone() != null) c.recoveryPhone = w.getRecoveryPhone();
            if (w.getRecoveryEmail() != null) c.recoveryEmail = w.getRecoveryEmail();
            if (w.getIncomeSource() != null) c.incomeSource = w.getIncomeSource();
            if (w.getSourceOfWealth() != null) c.sourceOfWealth = w.getSourceOfWealth();
            if (w.getResidentialTypeOf() != null) {
                if (c.address == null) c.address = new Address();
                c.address.setTypeOf(w.getResidentialTypeOf());
                if (w.getResStreet() != null) c.address.setStreet(w.getResStreet());
                if (w.getResComplex() != null) c.address.setComplex(w.getResComplex());
                if (w.getResSuburb() != null) c.address.setSuburb(w.getResSuburb());
                if (w.getResProvince() != null) c.address.setProvince(w.getResProvince());
                if (w.getResAreaCode() != null) c.address.setCode(w.getResAreaCode());
            }
            return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
        });
        server.on("url_phoenix_whoisthis_query", call -> {
            State.User user = call.user();
            WhoIsThisRequest req = call.body(WhoIsThisRequest.class);
            State.Customer c = req.getWhoIsThisCustomerId() == null ? null : st.customers.get(req.getWhoIsThisCustomerId());
            // the user's own, or a business held in the user's books
            if (c == null || st.books(c.id) != user.customerId) return new WhoIsThisResponse(ErrorCode.CUSTOMER_NOT_FOUND, ErrorCode.CUSTOMER_NOT_FOUND.getText());
            // until confirmed, what the bank holds on the customer
            WhoIsThis w = st.businessProfiles.computeIfAbsent(c.id, id -> WhoIsThis.builder().registeredName(c.preferredName)
                    .email(c.email).heldByCustomerId(c.id).incomeSource(c.incomeSource).sourceOfWealth(c.sourceOfWealth)
                    .businessType(BusinessType.NOT_USED).businessPhoneNumber(user.phone).businessPhoneCountryCode(user.idd).build());
            return new WhoIsThisResponse(ErrorCode.SUCCESS, ErrorCode.SUCCESS.getText(), w);
        });
        // confirmed with the app PIN
        server.on("url_phoenix_whoisthis_update", call -> {
            State.User user = call.user();
            WhoIsThisUpdateRequest req = call.body(WhoIsThisUpdateRequest.class);
            if (req.getCustomerId() == null || st.books(req.getCustomerId()) != user.customerId || req.getWhoIsThis() == null)
                return new WhoIsThisResponse(ErrorCode.INVALID_INPUT_DATA, ErrorCode.INVALID_INPUT_DATA.getText());
            if (!st.pin(req.getLoginPin()).equals(user.pin)) return new WhoIsThisResponse(ErrorCode.INVALID_INPUT_DATA, "Incorrect PIN");
            if (req.getWhoIsThis().equals(st.businessProfiles.get(req.getCustomerId()))) return new WhoIsThisResponse(ErrorCode.NO_CHANGES, ErrorCode.NO_CHANGES.getText(), req.getWhoIsThis());
            st.businessProfiles.put(req.getCustomerId(), req.getWhoIsThis());
            return new WhoIsThisResponse(ErrorCode.SUCCESS, ErrorCode.SUCCESS.getText(), req.getWhoIsThis());
        });
        server.on("url_whoami_phoenix_kycdocumentList", call -> {
            State.User user = call.user();
            DocumentListRequest req = call.body(DocumentListRequest.class);
            long customerId = req.getCustomerId() == null ? user.customerId : st.books(req.getCustomerId());
            if (customerId != user.customerId) return new DocumentListResponse(ErrorCode.CUSTOMER_NOT_FOUND, ErrorCode.CUSTOMER_NOT_FOUND.getText());
            return documentList(st, user, st.customers.get(customerId));
        });
        server.on("url_upload_documents_phoenix", call -> {
            State.User user = call.user();
            SubmitDocumentRequest req = call.body(SubmitDocumentRequest.class);
            long customerId = req.getCustomerId() == null ? user.customerId : st.books(req.getCustomerId());
            if (customerId != user.customerId || req.getRegistrationDocuments() == null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            Map<DocumentType, byte[]> mine = documents.computeIfAbsent(customerId, k -> new EnumMap<>(DocumentType.class));
            int stored = 0;
            for (RegistrationDocument doc : req.getRegistrationDocuments()) {
                if (doc.getDocumentType() == null || doc.getContent() == null || doc.getContent().length == 0) continue;
                mine.put(doc.getDocumentType(), doc.getContent());
                if (doc.getDocumentType() == DocumentType.PHOTO) {
                    user.imageId = "user" + user.id + "photo";
                    st.images.put(user.imageId, doc.getContent());
                }
                stored++;
            }
            // the customer is verified once every required document is on file
            State.Customer c = st.customers.get(customerId);
            if (documentList(st, user, c).getDocumentVOList().stream().noneMatch(DocumentVO::isError)) c.kycStatus = "Verified";
            SubmitDocumentResponse res = new SubmitDocumentResponse();
            res.setErrorCode(stored > 0 ? ErrorCode.SUCCESS : ErrorCode.INVALID_INPUT_DATA);
            res.setMessage(stored + " document(s) received");
            return res;
        });
        server.on("url_phoenix_tasklist", call -> {
            State.User user = call.user();
            TaskListResponse res = new TaskListResponse(ErrorCode.SUCCESS, ErrorCode.SUCCESS.getText());
            List<TaskVO> tasks = new ArrayList<>();
            for (State.Task t : st.tasks) {
                if (t.userId != user.id || t.done) continue;
                TaskVO vo = new TaskVO();
                vo.setTitle(t.description);
                vo.setTaskDetail(t.description);
                vo.setCreateTime(t.created);
                tasks.add(vo);
            }
            res.setTaskVO(tasks);
            return res;
        });
        server.on("url_phoenix_device_get_paired", call -> {
            State.User user = call.user();
            call.body(GenericUserRequest.class);
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            DeviceListResponse res = new DeviceListResponse();
            res.setErrorCode(ErrorCode.SUCCESS);
            List<UserDevice> devices = new ArrayList<>();
            long id = 0;
            for (State.Pairing p : st.pairings) {
                if (p.userId != user.id) continue;
                devices.add(new UserDevice(++id, p.deviceSerial, p.deviceModel, user.name,
                        p.deactivated == null ? "Active" : "Unpaired", date.format(p.deactivated == null ? p.paired : p.deactivated)));
            }
            res.setDeviceList(devices);
            return res;
        });
        server.on("url_unpair_device", call -> {
            State.User user = call.user();
            DevicePairingRequest req = call.body(DevicePairingRequest.class);
            for (State.Pairing p : st.pairings) {
                if (p.deactivated == null && p.userId == user.id && p.deviceSerial.equals(req.getDeviceSerialNumber())) {
                    p.deactivated = new java.util.Date();
                    return new StandardResponse(ErrorCode.SUCCESS, st.traceId());
                }
            }
            return new StandardResponse(ErrorCode.DEVICE_NOT_FOUND, st.traceId());
        });
        server.on("url_application_settings_update", call -> {
            State.User user = call.user();
            CanvasSettingsUpdateRequest req = call.body(CanvasSettingsUpdateRequest.class);
            if (req.getCanvasSettings() == null) return new StandardResponse(ErrorCode.INVALID_INPUT_DATA, st.traceId());
            user.viewTransactionList = req.getCanvasSettings().isViewTransactionList();
            user.dailyEmailSummary = req.getCanvasSettings().isDailyEmailSummaryEnabled();
            CanvasSettingsResponse res = new CanvasSettingsResponse(req.getCanvasSettings());
            res.setErrorCode(ErrorCode.SUCCESS);
            return res;
        });
    }

    /**
     * What the bank holds on a business once it is added: what its pages sent, with the coordinates of its registered
     * and physical addresses (0 where the address was typed). Its business profile (the query) answers with it.
     */
    static WhoIsThis businessProfile(za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest b, long customerId) {
        return WhoIsThis.builder().registeredName(b.getRegisteredName().trim()).tradingAs(nz(b.getTradingAs()))
                .companyRegistrationNumber(b.getCompanyRegistrationNumber()).businessType(b.getBusinessType()).heldByCustomerId(customerId)
                .industry(b.getIndustry()).taxNumber(b.getTaxNumber()).vatNumber(b.getVatNumber()).incomeSource(b.getIncomeSource())
                .sourceOfWealth(b.getWealthSource()).contractValue(b.getContractValue()).email(b.getEmail())
                .businessPhoneNumber(b.getPhoneNumber()).businessPhoneCountryCode(b.getPhoneCountryCode())
                .registeredPropertyOwnership(b.getRegisteredPropertyOwnership()).registeredComplex(b.getRegisteredComplex())
                .registeredStreet(b.getRegisteredStreet()).registeredSuburb(b.getRegisteredSuburb()).registeredProvince(b.getRegisteredProvince())
                .registeredAreaCode(b.getRegisteredAreaCode()).registeredAddressTypeOf(b.getRegisteredAddressTypeOf())
                .registeredLatitude(b.getRegisteredLatitude()).registeredLongitude(b.getRegisteredLongitude())
                .physicalPropertyOwnership(b.getPhysicalPropertyOwnership()).physicalComplex(b.getPhysicalComplex())
                .physicalStreet(b.getPhysicalStreet()).physicalSuburb(b.getPhysicalSuburb()).physicalProvince(b.getPhysicalProvince())
                .physicalAreaCode(b.getPhysicalAreaCode()).physicalAddressTypeOf(b.getPhysicalAddressTypeOf())
                .physicalLatitude(b.getPhysicalLatitude()).physicalLongitude(b.getPhysicalLongitude())
                .postBox(b.getPostBox()).postalSuburb(b.getPostalSuburb()).postalProvince(b.getPostalProvince()).postalAreaCode(b.getPostalAreaCode())
                .xeroActive(false).build();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    static DocumentListResponse documentList(State st, State.User user, State.Customer c) {
        Map<DocumentType, byte[]> mine = documents.getOrDefault(c.id, new HashMap<>());
        List<DocumentVO> list = new ArrayList<>();
        for (DocumentType type : REQUIRED) {
            byte[] content = mine.get(type);
            boolean onFile = content != null
                    || (type == DocumentType.PHOTO && user.imageId != null)
                    || (type == DocumentType.ID_DOCUMENT && c.risk == za.co.torbeto.phoenix.common.global.customer.enums.RiskCategory.LOW);
            DocumentVO vo = new DocumentVO();
            vo.setDocumentType(type.getText());
            vo.setDescription(type.getText());
            vo.setStatus(onFile ? "Received" : "Required!");
            vo.setError(!onFile);
            vo.setInvalidList(onFile ? new ArrayList<>() : new ArrayList<>(List.of("Please upload your " + type.getText().toLowerCase())));
            vo.setIdNumber(c.idNumber);
            vo.setUserId(user.id);
            vo.setCustomerId(c.id);
            vo.setCanUploadAnytime(true);
            Image image = new Image();
            image.setImageId(type == DocumentType.PHOTO && user.imageId != null ? user.imageId : "");
            image.setImageBytes(content != null ? content : type == DocumentType.PHOTO && user.imageId != null ? st.images.get(user.imageId) : new byte[0]);
            image.setFace(type == DocumentType.PHOTO);
            vo.setImage(image);
            list.add(vo);
        }
        DocumentListResponse res = new DocumentListResponse(ErrorCode.SUCCESS, ErrorCode.SUCCESS.getText());
        res.setDocumentVOList(list);
        return res;
    }
}
