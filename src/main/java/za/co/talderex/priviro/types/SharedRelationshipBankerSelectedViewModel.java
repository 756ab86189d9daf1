/*
 * Keeps its own LiveData list of RelationshipBankerRoleType, set by select and read through
 * getRequest. Being a separate ViewModel class, its value is independent of any other holder of
 * the same element type.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class SharedRelationshipBankerSelectedViewModel extends ViewModel {
  
  private MutableLiveData<List<RelationshipBankerRoleType>> rbList = new MutableLiveData<>();
  
  public void select(List<RelationshipBankerRoleType> request){
    rbList.setValue(request);
  }
  
  public LiveData<List<RelationshipBankerRoleType>> getRequest(){
    return rbList;
  }
}
