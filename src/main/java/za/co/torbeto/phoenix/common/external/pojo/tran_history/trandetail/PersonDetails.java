/*
 * Describes a transaction counterparty by preferred name, bank, number and suburb or country, all
 * as strings set through Lombok setters, constructors or the builder.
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
public class PersonDetails implements Serializable {

    private static final long serialVersionUID = 4824847342742231034L;
    private String preferredName;
    private String bank;
    /**
     * This is a plain String, and nothing here checks its format.
     */
    private String number;
    private String suburbOrCountry;
}
