/*
 * Result of a CDV check. It holds either a CdvResult, set through the one-argument constructor or
 * the setter, or an ErrorCode with a message and optional detail held by StandardResponse.
 */
package za.co.torbeto.phoenix.common.global.cdv.dto;

import java.util.Objects;

import za.co.torbeto.phoenix.common.global.cdv.CdvResult;
import za.co.torbeto.phoenix.common.global.general.dto.StandardResponse;
import za.co.torbeto.phoenix.common.global.general.enums.ErrorCode;

public class CdvResponse extends StandardResponse {
    private static final long serialVersionUID = 721214288165802386L;
    private CdvResult result;

    public void setResult(CdvResult result) {
        this.result = result;
    }

    public CdvResponse(CdvResult result) {
        this.result = result;
    }

    public CdvResponse() {
    }

    public CdvResult getResult() {
        return result;
    }

    /**
     * The error constructors leave result null, so getResult returns null on responses built this
     * way.
     */
    public CdvResponse(ErrorCode code, String message) {
        super(code, message);
    }

    public CdvResponse(ErrorCode code, String message, String detail) {
        super(code, message, detail);
    }

    @Override
    public String toString() {
        // The printed prefix reads CdvRestResponse rather than the class name, which matters when
        // searching logs.
        return "CdvRestResponse{" +
                "result=" + result +
                "} " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the same runtime class and equal superclass state before comparing result.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CdvResponse response = (CdvResponse) o;
        return result == response.result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), result);
    }
}
