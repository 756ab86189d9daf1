package za.co.torbeto.phoenix.common.global.recipients;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A bank a recipient can be paid at, with its branch numbers. A bank without branches takes the
 * branch number as typed.
 */
@Data
@NoArgsConstructor
public class Bank implements Serializable {

    private long id;
    private String name;
    private List<Integer> branches;
}
