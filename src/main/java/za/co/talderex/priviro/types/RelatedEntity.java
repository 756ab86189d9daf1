/*
 * Serializable record of a related entity with three flags (deletable, authoriser, face) and five
 * strings (idd, cell number, role, name, image id). It has only plain getters and setters with no
 * checks, so any value, including null, is accepted.
 */
package za.co.talderex.priviro.types;

import java.io.Serializable;

public class RelatedEntity implements Serializable {

    private boolean deletable;
    private boolean authoriser;
    private boolean face;
    /**
     * idd is a String here, while PairDeviceData stores its idd as an int. All five strings start
     * as null and the three flags start as false.
     */
    private String idd, cellNo, role, name,imageId;

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public boolean isAuthoriser() {
        return authoriser;
    }

    public void setAuthoriser(boolean authoriser) {
        this.authoriser = authoriser;
    }

    public boolean isFace() {
        return face;
    }

    public void setFace(boolean face) {
        this.face = face;
    }


    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellNo() {
        return cellNo;
    }

    public void setCellNo(String cellNo) {
        this.cellNo = cellNo;
    }

    public String getIdd() {
        return idd;
    }

    public void setIdd(String idd) {
        this.idd = idd;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }


}
