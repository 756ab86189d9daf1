/*
 * Extends the inherited update request with two search strings and a flag, and replaces equals
 * with a field-by-field comparison of the user id, the customer id and the business details
 * returned by getWhoIsThis(). Each check logs both values at warning level under the tag COMPARE
 * and returns false at the first mismatch, so the log shows how far a comparison got. Some
 * optional fields are compared only when present on both sides, while others must be set on both.
 * The three added fields take no part in equals and are only stored and returned by their
 * accessors.
 */
package za.co.talderex.priviro.types;

import android.text.TextUtils;
import android.util.Log;

import za.co.torbeto.phoenix.common.external.pojo.whoisthis.WhoIsThisUpdateRequest;
import za.co.torbeto.phoenix.common.global.customer.enums.BusinessType;

public class ZWhoIsThisUpdateRequest extends WhoIsThisUpdateRequest {

    /**
     * Neither this field nor physicalSearch below is read by equals, so requests that differ only
     * in their search text still compare equal.
     */
    private String registeredSearch;

    private String physicalSearch;

    /**
     * Defaults to false until set, and is likewise ignored by equals.
     */
    private boolean differentPhysical;

    /**
     * Values compared by calling equals on the other request's getter must be non-null there, and
     * getWhoIsThis() must be non-null on both objects, or a NullPointerException is thrown instead
     * of a false result.
     */
    @Override
    public boolean equals(Object obj) {
        ZWhoIsThisUpdateRequest request;
        // A null argument, or any object that is neither this type nor a subclass of it, goes
        // straight to the false branch below.
        if(obj instanceof ZWhoIsThisUpdateRequest){
            request = (ZWhoIsThisUpdateRequest)obj;
            Log.w("COMPARE", String.format("Equal on %s %s = %s", 14,request.getUserId(), this.getUserId()));
            // User id and customer id are checked before any business detail, so a request for
            // another user or customer fails without touching getWhoIsThis().
            if (!request.getUserId().equals(this.getUserId())){
                return false;
            }
            Log.w("COMPARE", String.format("Equal on %s %s = %s", 17,request.getCustomerId(), this.getCustomerId()));
            if (!request.getCustomerId().equals(this.getCustomerId())){
                return false;
            }

        } else {
            return false;
        }
        // From here on every comparison reads getWhoIsThis() on both objects; trading-as and
        // registered name must always match.
        Log.w("COMPARE", String.format("Equal on %s %s = %s",20,request.getWhoIsThis().getTradingAs(), this.getWhoIsThis().getTradingAs()));
        if ( !request.getWhoIsThis().getTradingAs().equals(this.getWhoIsThis().getTradingAs()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",23,request.getWhoIsThis().getRegisteredName(), this.getWhoIsThis().getRegisteredName()));
        if ( !request.getWhoIsThis().getRegisteredName().equals(this.getWhoIsThis().getRegisteredName()) ){
            return false;
        }
        // The company registration number counts only when this request's business type is neither
        // PARTNERSHIP nor SOLE_OWNER; the other request's type is not consulted, and this side's
        // type must be non-null. For example, with this side SOLE_OWNER, two requests with
        // different registration numbers can still be equal.
        if ( !(this.getWhoIsThis().getBusinessType().equals(BusinessType.PARTNERSHIP)) && !(this.getWhoIsThis().getBusinessType().equals(BusinessType.SOLE_OWNER)) ) {
            Log.w("COMPARE", String.format("Equal on %s %s = %s",26,request.getWhoIsThis().getCompanyRegistrationNumber(), this.getWhoIsThis().getCompanyRegistrationNumber()));
            if ( !request.getWhoIsThis().getCompanyRegistrationNumber().equals(this.getWhoIsThis().getCompanyRegistrationNumber()) ){
                return false;
            }
        }
        // Industry, tax number, VAT number, income source and email are required matches with no
        // business-type exception.
        Log.w("COMPARE", String.format("Equal on %s %s = %s",29,request.getWhoIsThis().getIndustry(), this.getWhoIsThis().getIndustry()));
        if ( !request.getWhoIsThis().getIndustry().equals(this.getWhoIsThis().getIndustry()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",32,request.getWhoIsThis().getTaxNumber(), this.getWhoIsThis().getTaxNumber()));
            if ( !request.getWhoIsThis().getTaxNumber().equals(this.getWhoIsThis().getTaxNumber()) ){
                return false;
            }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",35,request.getWhoIsThis().getVatNumber(), this.getWhoIsThis().getVatNumber()));
        if ( !request.getWhoIsThis().getVatNumber().equals(this.getWhoIsThis().getVatNumber()) ){
            return false;
        }

        Log.w("COMPARE", String.format("Equal on %s %s = %s",38,request.getWhoIsThis().getIncomeSource(), this.getWhoIsThis().getIncomeSource()));
        if ( !request.getWhoIsThis().getIncomeSource().equals(this.getWhoIsThis().getIncomeSource()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",41,request.getWhoIsThis().getEmail(), this.getWhoIsThis().getEmail()));
        if ( !request.getWhoIsThis().getEmail().equals(this.getWhoIsThis().getEmail()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",44,request.getWhoIsThis().getRegisteredComplex(), this.getWhoIsThis().getRegisteredComplex()));
        // The registered complex is compared only when both sides are non-empty; TextUtils.isEmpty
        // treats null and the empty string alike, so if either side is null or empty this field is
        // skipped and the comparison goes on.
        if ( !TextUtils.isEmpty(request.getWhoIsThis().getRegisteredComplex()) && !TextUtils.isEmpty(this.getWhoIsThis().getRegisteredComplex())) {
            if (!TextUtils.equals(request.getWhoIsThis().getRegisteredComplex(), this.getWhoIsThis().getRegisteredComplex())) {
                Log.w("COMPARE", String.format("Equal on %s %s",48,false));
                return false;
            }
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",48,request.getWhoIsThis().getRegisteredStreet(), this.getWhoIsThis().getRegisteredStreet()));
        if ( !request.getWhoIsThis().getRegisteredStreet().equals(this.getWhoIsThis().getRegisteredStreet()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",51,request.getWhoIsThis().getRegisteredSuburb(), this.getWhoIsThis().getRegisteredSuburb()));
        if ( !request.getWhoIsThis().getRegisteredSuburb().equals(this.getWhoIsThis().getRegisteredSuburb()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",54,request.getWhoIsThis().getRegisteredProvince(), this.getWhoIsThis().getRegisteredProvince()));
        if ( !request.getWhoIsThis().getRegisteredProvince().equals(this.getWhoIsThis().getRegisteredProvince()) ){
            return false;
        }

        Log.w("COMPARE", String.format("Equal on %s %s = %s",57,request.getWhoIsThis().getRegisteredAreaCode(), this.getWhoIsThis().getRegisteredAreaCode()));
        if ( !request.getWhoIsThis().getRegisteredAreaCode().equals(this.getWhoIsThis().getRegisteredAreaCode()) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",60,request.getWhoIsThis().getRegisteredLongitude(), this.getWhoIsThis().getRegisteredLongitude()));
        if ( !(request.getWhoIsThis().getRegisteredLongitude() == this.getWhoIsThis().getRegisteredLongitude())   ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",63,request.getWhoIsThis().getRegisteredLatitude(), this.getWhoIsThis().getRegisteredLatitude()));
        if ( !(request.getWhoIsThis().getRegisteredLatitude() == this.getWhoIsThis().getRegisteredLatitude())   ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",66,request.getWhoIsThis().getRegisteredPropertyOwnership(), this.getWhoIsThis().getRegisteredPropertyOwnership()));

        // The registered address type must be non-null on both sides, otherwise the requests are
        // unequal. Inside, registered property ownership matches when both are null or both are
        // equal; exactly one null returns false.
        if ( request.getWhoIsThis().getRegisteredAddressTypeOf() != null && this.getWhoIsThis().getRegisteredAddressTypeOf() != null ) {
            if ( !request.getWhoIsThis().getRegisteredAddressTypeOf().equals(this.getWhoIsThis().getRegisteredAddressTypeOf()) ){
                return false;
            }
            if ( request.getWhoIsThis().getRegisteredPropertyOwnership() != null && this.getWhoIsThis().getRegisteredPropertyOwnership() != null ){
                if ( !request.getWhoIsThis().getRegisteredPropertyOwnership().equals(this.getWhoIsThis().getRegisteredPropertyOwnership()) ) {
                    return false;
                }
            }
            if ( request.getWhoIsThis().getRegisteredPropertyOwnership() == null && this.getWhoIsThis().getRegisteredPropertyOwnership() != null ){
                return false;
            }
            if ( request.getWhoIsThis().getRegisteredPropertyOwnership() != null && this.getWhoIsThis().getRegisteredPropertyOwnership() == null ){
                return false;
            }
        } else {
            return false;

        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",72,request.getWhoIsThis().getPhysicalComplex(), this.getWhoIsThis().getPhysicalComplex()));
        // The physical complex is compared only when both are non-null. Unlike the registered
        // complex, an empty string here is still compared, so an empty value against a non-empty
        // one returns false.
        if ( request.getWhoIsThis().getPhysicalComplex() != null && this.getWhoIsThis().getPhysicalComplex() != null ) {
            if ( !request.getWhoIsThis().getPhysicalComplex().equals(this.getWhoIsThis().getPhysicalComplex()) ) {
                return false;
            }
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",76,request.getWhoIsThis().getCompanyRegistrationNumber(), this.getWhoIsThis().getCompanyRegistrationNumber()));
        if ( !( request.getWhoIsThis().getPhysicalStreet().equals(this.getWhoIsThis().getPhysicalStreet()) ) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",79,request.getWhoIsThis().getPhysicalStreet(), this.getWhoIsThis().getPhysicalStreet()));
        if ( !( request.getWhoIsThis().getPhysicalSuburb().equals(this.getWhoIsThis().getPhysicalSuburb()) ) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",82,request.getWhoIsThis().getPhysicalProvince(), this.getWhoIsThis().getPhysicalProvince()));
        if ( !( request.getWhoIsThis().getPhysicalProvince().equals(this.getWhoIsThis().getPhysicalProvince()) ) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",85,request.getWhoIsThis().getPhysicalAreaCode(), this.getWhoIsThis().getPhysicalAreaCode()));
        if ( !( request.getWhoIsThis().getPhysicalAreaCode().equals(this.getWhoIsThis().getPhysicalAreaCode()) ) ){
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",88,request.getWhoIsThis().getPhysicalLongitude(), this.getWhoIsThis().getPhysicalLongitude()));
        if ( !(request.getWhoIsThis().getPhysicalLongitude() == this.getWhoIsThis().getPhysicalLongitude())) {
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",92,request.getWhoIsThis().getPhysicalLatitude(), this.getWhoIsThis().getPhysicalLatitude()));
        if ( !(request.getWhoIsThis().getPhysicalLatitude() == this.getWhoIsThis().getPhysicalLatitude())) {
            return false;
        }
        Log.w("COMPARE", String.format("Equal on %s %s = %s",94,request.getWhoIsThis().getPhysicalPropertyOwnership(), this.getWhoIsThis().getPhysicalPropertyOwnership()));
        // Physical property ownership must be set on both sides: these three checks return false
        // if either or both are null, so the equals call below is never made on null. Two nulls
        // match for registered ownership but not here.
        if ( request.getWhoIsThis().getPhysicalPropertyOwnership() != null && this.getWhoIsThis().getPhysicalPropertyOwnership() == null ) {
            return false;
        }
        if ( request.getWhoIsThis().getPhysicalPropertyOwnership() == null && this.getWhoIsThis().getPhysicalPropertyOwnership() != null) {
            return false;
        }
        if ( request.getWhoIsThis().getPhysicalPropertyOwnership() == null && this.getWhoIsThis().getPhysicalPropertyOwnership()== null) {
            return false;
        }

        if ( !(request.getWhoIsThis().getPhysicalPropertyOwnership().equals(this.getWhoIsThis().getPhysicalPropertyOwnership()))) {
            return false;
        }

        // The physical address type must likewise be non-null on both sides.
        if ( request.getWhoIsThis().getPhysicalAddressTypeOf() != null && this.getWhoIsThis().getPhysicalAddressTypeOf() != null ) {
            if ( !request.getWhoIsThis().getPhysicalAddressTypeOf().equals(this.getWhoIsThis().getPhysicalAddressTypeOf()) ){
                return false;
            }
        } else {
            return false;
        }

        // Both registered address types are known non-null here, because the earlier block returns
        // false otherwise.
        if ( !(request.getWhoIsThis().getRegisteredAddressTypeOf().equals(this.getWhoIsThis().getRegisteredAddressTypeOf()))) {
            return false;
        }

        // The delivery address types match when both are the same constant or both are null.
        if ( request.getWhoIsThis().getDeliveryAddressTypeOf() != this.getWhoIsThis().getDeliveryAddressTypeOf() ) {
            return false;
        }

        // Reached only when every check passed; logged at debug level, unlike the per-field
        // warnings.
        Log.d("COMPARE", "EQUAL EQUAL EQUAL!!!");
        return true;
    }

    public String getPhysicalSearch() {
        return physicalSearch;
    }

    public void setPhysicalSearch(String physicalSearch) {
        this.physicalSearch = physicalSearch;
    }

    public String getRegisteredSearch() {
        return registeredSearch;
    }

    public void setRegisteredSearch(String registeredSearch) {
        this.registeredSearch = registeredSearch;
    }

    public boolean isDifferentPhysical() {
        return differentPhysical;
    }

    public void setDifferentPhysical(boolean differentPhysical) {
        this.differentPhysical = differentPhysical;
    }
}
