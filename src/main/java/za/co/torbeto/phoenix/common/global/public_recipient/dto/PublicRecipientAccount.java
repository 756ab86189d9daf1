/*
 * Serializable value object that describes a public recipient by id, name, type and description;
 * Lombok generates its accessors, equals, hashCode, toString and both constructors.
 */
package za.co.torbeto.phoenix.common.global.public_recipient.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import za.co.torbeto.phoenix.common.global.public_recipient.enums.PublicRecipientType;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PublicRecipientAccount implements Serializable {

    private Long id;

    private String name;

    private PublicRecipientType type;

    private String description;
}
