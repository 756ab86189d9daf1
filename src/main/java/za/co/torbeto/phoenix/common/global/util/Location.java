package za.co.torbeto.phoenix.common.global.util;

/**
 * A geographic location.
 */
public class Location {
}
