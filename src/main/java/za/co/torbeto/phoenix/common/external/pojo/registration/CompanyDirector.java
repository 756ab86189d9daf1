package za.co.torbeto.phoenix.common.external.pojo.registration;

/**
 * A director of a registered company.
 */
public class CompanyDirector {
}
