/*
 * Carries a yes/no decision on creating a business document task, together with the document types
 * involved. The flag defaults to false, and documentTypes stays null unless the two-argument
 * constructor or the setter supplies it.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;
import java.util.Set;

import za.co.torbeto.phoenix.common.global.customer.enums.DocumentType;

public class ShouldBusinessDocumentTaskBeCreatedResponse implements Serializable {

    private static final long serialVersionUID = -6712945788644308128L;

    private boolean shouldBusinessDocumentTaskBeCreated;
    /**
     * A Set, so each DocumentType appears at most once, unlike the List used in
     * ShouldRoleCreateDocumentTaskResponse.
     */
    private Set<DocumentType> documentTypes;

    public ShouldBusinessDocumentTaskBeCreatedResponse() {
    }

    public ShouldBusinessDocumentTaskBeCreatedResponse(boolean shouldBusinessDocumentTaskBeCreated) {
        this.shouldBusinessDocumentTaskBeCreated = shouldBusinessDocumentTaskBeCreated;
    }

    public ShouldBusinessDocumentTaskBeCreatedResponse(boolean shouldBusinessDocumentTaskBeCreated, Set<DocumentType> documentTypes) {
        this.shouldBusinessDocumentTaskBeCreated = shouldBusinessDocumentTaskBeCreated;
        this.documentTypes = documentTypes;
    }

    public boolean isShouldBusinessDocumentTaskBeCreated() {
        return shouldBusinessDocumentTaskBeCreated;
    }

    public void setShouldBusinessDocumentTaskBeCreated(boolean shouldBusinessDocumentTaskBeCreated) {
        this.shouldBusinessDocumentTaskBeCreated = shouldBusinessDocumentTaskBeCreated;
    }

    public Set<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    public void setDocumentTypes(Set<DocumentType> documentTypes) {
        this.documentTypes = documentTypes;
    }

    /**
     * The labels printed here ("ShouldBusinessTaskBeCreated", "shouldBusinessTaskBeCreated")
     * differ from the class and field names, so searching logs by the class name will not find
     * them.
     */
    @Override
    public String toString() {
        return "ShouldBusinessTaskBeCreated{" +
                "shouldBusinessTaskBeCreated=" + shouldBusinessDocumentTaskBeCreated +
                ", documentTypes=" + documentTypes +
                '}';
    }
}
