package za.co.torbeto.phoenix.common.global.business.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A group of industry codes: the code range as "from-to" and its description.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SICGrouping implements Serializable {

    private String grouping;
    private String description;
}
