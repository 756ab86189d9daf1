/*
 * Holds a list of RelationshipBankerRoleType in a MutableLiveData. select swaps in a new list and
 * notifies active observers, while getRequest returns it as LiveData for observing only.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class SharedRelationshipBankerAvailableViewModel extends ViewModel {
  
  private MutableLiveData<List<RelationshipBankerRoleType>> rbList = new MutableLiveData<>();
  
  public void select(List<RelationshipBankerRoleType> request){
    rbList.setValue(request);
  }
  
  public LiveData<List<RelationshipBankerRoleType>> getRequest(){
    return rbList;
  }
}
