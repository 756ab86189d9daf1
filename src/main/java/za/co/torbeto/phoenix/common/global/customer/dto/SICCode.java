package za.co.torbeto.phoenix.common.global.customer.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A standard industry classification code and its description.
 */
@Getter
@AllArgsConstructor
public class SICCode implements Serializable {

    private String code;
    private String description;
}
