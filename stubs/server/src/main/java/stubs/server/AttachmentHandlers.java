// Stands in for the bank's server: files attached to transactions, uploaded and fetched again.
package stubs.server;

import za.co.torbeto.phoenix.common.external.pojo.attachment.AttachmentUploadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.AttachmentUploadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadRequest;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageDownloadResponse;
import za.co.torbeto.phoenix.common.external.pojo.attachment.ImageId;
import za.co.torbeto.phoenix.common.global.document.dto.Attached;
import za.co.torbeto.phoenix.common.global.general.dto.Image;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AttachmentHandlers {

    /** Attachments by image id: the file name, the content and the customer it belongs to. */
    private static final Map<String, Object[]> attachments = new HashMap<>();

    private AttachmentHandlers() {}

    static void register(BankServer server) {
        State st = server.state;
        server.on("url_upload_attachments_v1", call -> {
            State.User user = call.user();
            AttachmentUploadRequest req = call.body(AttachmentUploadRequest.class);
            if (req.getAttachment() == null || req.getAttachment().getImageBytes() == null || req.getAttachment().getImageBytes().length == 0)
                return new AttachmentUploadResponse(ErrorCode.INVALID_INPUT_DATA, "No file attached");
            // an id nobody can guess: the insecure download hands a file to whoever names it
            String id = "att" + st.newId() + java.util.UUID.randomUUID().toString().replace("-", "");
            attachments.put(id, new Object[]{req.getAttachment().getName(), req.getAttachment().getImageBytes(), user.customerId});
            // a file for a transaction waiting for its authorisers goes with it
            State.Held held = req.getPendingId() == null ? null : st.held.get(req.getPendingId());
            if (held != null && st.accounts.get(held.accountId).customerId == user.customerId) held.attachments.add(id);
            Attached attached = new Attached();
            attached.setImageId(id);
            attached.setFileName(req.getAttachment().getName());
            attached.setFileSize(String.valueOf(req.getAttachment().getImageBytes().length));
            return new AttachmentUploadResponse(attached, ErrorCode.SUCCESS, ErrorCode.SUCCESS.getText());
        });
        server.on("url_download_attachments_v1", call -> download(call.user().customerId, call.body(ImageDownloadRequest.class)));
        // without a login (the app has no user yet, e.g. a proof of payment opened from a link): by id alone
        server.on("url_download_insecure_attachments", call -> download(null, call.body(ImageDownloadRequest.class)));
    }

    /** The named attachments (of that customer, when one is given), with their content unless only the information is asked. */
    private static ImageDownloadResponse download(Long customerId, ImageDownloadRequest req) {
        List<Image> images = new ArrayList<>();
        for (ImageId id : req.getImages() == null ? new ArrayList<ImageId>() : req.getImages()) {
            Object[] a = attachments.get(id.getImageId());
            if (a == null || (customerId != null && (long) a[2] != customerId)) continue;
            byte[] content = (byte[]) a[1];
            Image image = new Image(id.getImageId(), id.isInfoOnly() ? new byte[0] : content, false);
            image.setFileName((String) a[0]);
            image.setFileSize(BigInteger.valueOf(content.length));
            images.add(image);
        }
        ImageDownloadResponse res = new ImageDownloadResponse();
        res.setImages(images);
        res.setErrorCode(ErrorCode.SUCCESS);
        return res;
    }
}
