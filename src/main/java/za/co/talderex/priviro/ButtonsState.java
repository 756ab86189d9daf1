/*
 * Lists three button states: GONE, LEFT_VISIBLE and RIGHT_VISIBLE.
 */
package za.co.talderex.priviro;

enum ButtonsState {
    GONE, LEFT_VISIBLE, RIGHT_VISIBLE,
}
