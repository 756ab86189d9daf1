package za.co.torbeto.phoenix.common.global.callout.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where a message goes: the address itself (email address or phone number) and the name to show
 * for it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageAddress implements Serializable {

    private String value;
    private String display;
}
