package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A legal entity (customer) a business can be added under.
 */
@Data
@NoArgsConstructor
public class LegalEntity implements Serializable {

    private Long customerId;
    private String name;
}
