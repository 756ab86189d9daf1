/*
 * Carries a legal entity's customer id and name between Android components as a Parcelable.
 */
package za.co.talderex.priviro.types;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeOfLegalEntities implements Parcelable {
  
  private long customerId;
  private String name;
  
  public TypeOfLegalEntities(){
    
  }
  
  public long getCustomerId() {
    return customerId;
  }
  
  public void setCustomerId(long customerId) {
    this.customerId = customerId;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Returns 0 because no file descriptors are written into the parcel.
   */
  @Override
  public int describeContents() {
    return 0;
  }
  
  /**
   * Writes the id first and then the name. The Parcel constructor must read them in that same
   * order, or the values come back misaligned.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(customerId);
    dest.writeString(name);
  }
  
  protected TypeOfLegalEntities(Parcel in) {
    customerId = in.readLong();
    name = in.readString();
  }
  
  /**
   * Android's parcel machinery looks up this static CREATOR field to rebuild instances. It calls
   * createFromParcel for single objects and newArray for arrays.
   */
  public static final Creator<TypeOfLegalEntities> CREATOR = new Creator<TypeOfLegalEntities>() {
    @Override
    public TypeOfLegalEntities createFromParcel(Parcel in) {
      return new TypeOfLegalEntities(in);
    }
    
    @Override
    public TypeOfLegalEntities[] newArray(int size) {
      return new TypeOfLegalEntities[size];
    }
  };
}
