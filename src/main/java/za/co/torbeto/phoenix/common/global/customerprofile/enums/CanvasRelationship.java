/*
 * Lists the ways a customer can relate to a canvas account, each paired with lower-case display
 * text returned by getFriendlyText.
 */
package za.co.torbeto.phoenix.common.global.customerprofile.enums;

public enum CanvasRelationship {
  OWNER("owner"),
  FRIEND("friend"),
  AUTHORISER("authoriser"),
  RELATIONSHIP_BANKER("relationship banker");

  private final String friendlyText;

  CanvasRelationship(String friendlyText) {
    this.friendlyText = friendlyText;
  }

  public String getFriendlyText() {
    return friendlyText;
  }
}
