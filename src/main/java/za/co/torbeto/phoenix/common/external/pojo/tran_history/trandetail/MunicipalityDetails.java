/*
 * Holds a municipality's name and telephone number as strings, with Lombok getters, setters,
 * constructors and a builder.
 */
package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder(builderMethodName = "builder", buildMethodName = "build")
@Getter
public class MunicipalityDetails implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java deserialization from depending on the compiler-computed
     * default.
     */
    private static final long serialVersionUID = -6945433461194239482L;

    private String name;
    private String telephoneNumber;
}
