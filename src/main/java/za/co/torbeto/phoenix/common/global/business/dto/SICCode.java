package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A standard industry classification code and its description.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SICCode implements Serializable {

    private String code;
    private String description;
}
