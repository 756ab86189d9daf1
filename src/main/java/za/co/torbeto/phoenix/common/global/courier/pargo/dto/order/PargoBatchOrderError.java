/*
 * One error reported in a batch order response: title, detail, numeric code and path. Lombok
 * supplies the constructors and accessors.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.dto.order;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class PargoBatchOrderError implements Serializable {

    private String title;
    private String detail;
    private int code;
    private String path;

}
