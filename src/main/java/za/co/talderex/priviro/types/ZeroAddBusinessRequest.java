/*
 * Extends the business-add request with form state held on the client: a chosen card and dropdown
 * position, lists of authorisers, owners and support staff, address search text, a business id, a
 * logo file reference and several boolean flags. Every added member is a plain field with a getter
 * and setter and no checks or defaults beyond Java's own. Because the class is Serializable, Java
 * serialization of an instance also needs each non-transient field's runtime value, including the
 * card, the list implementations and their elements, to be serializable.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;
import java.util.List;

import za.co.torbeto.phoenix.common.global.business.dto.AddBusinessRequest;

public class ZeroAddBusinessRequest extends AddBusinessRequest implements Serializable {

    /**
     * An int, so it reads 0 until set; the setter accepts any value without range checks.
     */
    private int cardDropdownOption;

    private ZCard card;

    /**
     * The list setters store the caller's list reference itself, so later changes to that list
     * show through these getters, and a null list stays null.
     */
    private List<TypeOfAuthoriser> authorisers;

    private List<TypeOfOwnerRoleAndStatus> businessOwners;

    private List<TypeOfAccountStaffAndStatus> supportStaffs;

    private boolean differentPhysical;

    private String deliverySearch;

    private String physicalSearch;

    private String registeredSearch;

    /**
     * Defaults to 0 until setBusinessId is called.
     */
    private int businessId;

    private String logoFile;

    private boolean ownerBanner;

    private boolean ownerPlaceholder1;

    private boolean ownerPlaceholder2;

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public String getRegisteredSearch() {
        return registeredSearch;
    }

    public void setRegisteredSearch(String registeredSearch) {
        this.registeredSearch = registeredSearch;
    }

    public String getPhysicalSearch() {
        return physicalSearch;
    }

    public void setPhysicalSearch(String physicalSearch) {
        this.physicalSearch = physicalSearch;
    }

    public String getDeliverySearch() {
        return deliverySearch;
    }

    public void setDeliverySearch(String deliverySearch) {
        this.deliverySearch = deliverySearch;
    }

    public boolean isDifferentPhysical() {
        return differentPhysical;
    }

    public void setDifferentPhysical(boolean differentPhysical) {
        this.differentPhysical = differentPhysical;
    }

    public List<TypeOfAccountStaffAndStatus> getSupportStaffs() {
        return supportStaffs;
    }

    public void setSupportStaffs(List<TypeOfAccountStaffAndStatus> supportStaffs) {
        this.supportStaffs = supportStaffs;
    }

    public List<TypeOfOwnerRoleAndStatus> getBusinessOwners() {
        return businessOwners;
    }

    public void setBusinessOwners(List<TypeOfOwnerRoleAndStatus> businessOwners) {
        this.businessOwners = businessOwners;
    }

    public List<TypeOfAuthoriser> getAuthorisers() {
        return authorisers;
    }

    public void setAuthorisers(List<TypeOfAuthoriser> authorisers) {
        this.authorisers = authorisers;
    }

    public ZCard getCard() {
        return card;
    }

    public void setCard(ZCard card) {
        this.card = card;
    }

    public String getLogoFile() {
        return logoFile;
    }

    public void setLogoFile(String logoFile) {
        this.logoFile = logoFile;
    }

    public boolean isOwnerBanner() {
        return ownerBanner;
    }

    public void setOwnerBanner(boolean ownerBanner) {
        this.ownerBanner = ownerBanner;
    }

    public boolean isOwnerPlaceholder1() {
        return ownerPlaceholder1;
    }

    public void setOwnerPlaceholder1(boolean ownerPlaceholder1) {
        this.ownerPlaceholder1 = ownerPlaceholder1;
    }

    public boolean isOwnerPlaceholder2() {
        return ownerPlaceholder2;
    }

    public void setOwnerPlaceholder2(boolean ownerPlaceholder2) {
        this.ownerPlaceholder2 = ownerPlaceholder2;
    }

    public int getCardDropdownOption() {
        return cardDropdownOption;
    }

    public void setCardDropdownOption(int cardDropdownOption) {
        this.cardDropdownOption = cardDropdownOption;
    }
}
