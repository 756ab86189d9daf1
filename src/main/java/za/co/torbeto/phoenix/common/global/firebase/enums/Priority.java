/*
 * Two-level priority whose only constants are LOW and HIGH.
 */
package za.co.torbeto.phoenix.common.global.firebase.enums;

public enum Priority {

	LOW,

	HIGH

}
