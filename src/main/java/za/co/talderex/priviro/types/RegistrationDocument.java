package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.util.Objects;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

/**
 * One document picked or captured during registration: the image file's name in the image folder,
 * what kind of document it shows, and its bytes.
 */
public class RegistrationDocument implements Serializable {

    private String filename;
    private DocumentType documentType;
    private byte[] content;

    public RegistrationDocument() {
    }

    public RegistrationDocument(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * Two entries are the same document when they name the same file as the same kind.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegistrationDocument)) return false;
        RegistrationDocument that = (RegistrationDocument) o;
        return Objects.equals(filename, that.filename) && documentType == that.documentType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(filename, documentType);
    }
}
