package za.co.torbeto.phoenix.common.external.pojo.tran_history.trandetail;

/**
 * Where a transaction took place.
 */
public class LocationDetails {
}
