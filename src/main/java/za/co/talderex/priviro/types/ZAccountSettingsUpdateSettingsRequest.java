/*
 * Adds an image file string, null until set, to the account settings update request, with a plain
 * getter and setter.
 */
package za.co.talderex.priviro.types;

import za.co.torbeto.phoenix.common.global.account.dto.AccountSettingsUpdateSettingsRequest;

public class ZAccountSettingsUpdateSettingsRequest extends AccountSettingsUpdateSettingsRequest {

    String imageFile;

    public String getImageFile() {        return imageFile;    }
    public void setImageFile(String imageFile) {    this.imageFile = imageFile;    }

}
