/*
 * A serializable data holder for one business owner: contact details, identity fields and the
 * roles they hold. Lombok supplies accessors, a no-args constructor, equals, hashCode and
 * toString. The five-argument constructor fills only contact and role fields. Every other field
 * waits for setters or JSON binding.
 */
package za.co.torbeto.phoenix.common.global.business.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import za.co.torbeto.phoenix.common.global.customer.enums.OwnerRoleType;
import za.co.torbeto.phoenix.common.global.general.enums.GenderType;
import za.co.torbeto.phoenix.common.global.util.CustomRemoveSpacesDeSerializer;

/**
 * equals and hashCode cover every field, so changing any of them while the object is a hash key or
 * set member breaks lookup.
 */
@Getter // Generates getters for all fields
@Setter // Generates setters for all fields
@NoArgsConstructor // Generates a no-args constructor
@EqualsAndHashCode // Generates equals and hashCode methods
@ToString // Generates a toString method
public class OwnerRole implements Serializable {
    private String preferredName;


    /**
     * Jackson applies this deserializer only when reading JSON; setters and the constructor store
     * values as given.
     */
    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String ownerPhoneCountryCode;


    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String ownerPhoneNumber;

    @JsonDeserialize(using = CustomRemoveSpacesDeSerializer.class)
    private String idOrRegistrationNumber;


    /**
     * Primitive flags default to false when never set, not null.
     */
    private boolean mandatedOfficial;


    private List<OwnerRoleType> ownerRoleTypes;



    private String nationality;

    private String fuditiaryType;

    private Date dateOfBirth;

    private boolean validIDNumber;

    private boolean foreigner;

    private boolean fuditiary;

    private GenderType genderIfKnown; //not mandatory currently

    private String name;


    private String surname;

    // Sets the owner's contact and role details only
    public OwnerRole(String preferredName, String ownerPhoneCountryCode, String ownerPhoneNumber,
            boolean mandatedOfficial, List<OwnerRoleType> ownerRoleTypes) {
        // The role list reference is kept, not copied, so the caller's later edits show here.
        this.preferredName = preferredName;
        this.ownerPhoneCountryCode = ownerPhoneCountryCode;
        this.ownerPhoneNumber = ownerPhoneNumber;
        this.mandatedOfficial = mandatedOfficial;
        this.ownerRoleTypes = ownerRoleTypes;
    }

}
