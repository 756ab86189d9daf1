/*
 * Maps each Pargo API operation to its path, which getUrl joins onto a caller-supplied base URL.
 */
package za.co.torbeto.phoenix.common.global.courier.pargo.enums;

public enum PargoOperations {
    PARGO_POINTS("/pickup_points"),
    PARGO_AUTHENTICATION("/auth"),
    PARGO_REFRESH("/auth/refresh"),
    PARGO_ORDERS("/orders"),
    ;

    private String contextPath;

    PargoOperations(String contextPath) {
        this.contextPath = contextPath;
    }

    /**
     * Plain concatenation adds no separator, so the base must not end in a slash or the result
     * gets a double slash before the path.
     */
    public String getUrl(String baseUrl) {
        return baseUrl + contextPath;
    }

    public String getContextPath() {
        return contextPath;
    }
}
