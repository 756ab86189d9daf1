/*
 * Describes a remote host with its login details, using accessors and constructors made by Lombok.
 * valid() decides whether the record is complete enough to connect with.
 */
package za.co.torbeto.phoenix.common.global.filetransfer.dto;

import java.io.Serializable;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

import za.co.torbeto.phoenix.common.global.filetransfer.enums.AuthenticationMethod;

/**
 * Server object
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class Server implements Serializable {

    private String name;


    private String hostname;

    private AuthenticationMethod authenticationMethod;

    private String username;

    private String password;

    private String sshKey;


    public boolean valid() {

        if (StringUtils.isBlank(this.name)) {
            return false;
        }

        if (StringUtils.isBlank(this.hostname)) {
            return false;
        }

        // A null method fails at once, so the comparisons below never meet null.
        if (Objects.isNull(this.authenticationMethod)) {
            return false;
        }

        // Both credential methods need a username; PASSWORD also needs password, SSH_KEY needs
        // sshKey, and the unused credential is never inspected.
        if (this.authenticationMethod == AuthenticationMethod.PASSWORD) {

            if (StringUtils.isBlank(this.username)) {
                return false;
            }

            if (StringUtils.isBlank(this.password)) {
                return false;
            }

        } else if (this.authenticationMethod == AuthenticationMethod.SSH_KEY) {

            if (StringUtils.isBlank(this.username)) {
                return false;
            }

            if (StringUtils.isBlank(this.sshKey)) {
                return false;
            }

        }

        // Any other method value passes with only name and hostname present.
        return true;

    }

}
