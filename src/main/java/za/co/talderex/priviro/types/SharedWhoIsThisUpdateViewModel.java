/*
 * Keeps the ZWhoIsThisUpdateRequest last passed to select in a MutableLiveData. getRequest returns
 * it as LiveData, so observers are called on the main thread with each new request.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedWhoIsThisUpdateViewModel extends ViewModel {
  private MutableLiveData<ZWhoIsThisUpdateRequest> registerData = new MutableLiveData<>();
  
  public void select(ZWhoIsThisUpdateRequest request){
    registerData.setValue(request);
  }
  
  public LiveData<ZWhoIsThisUpdateRequest> getRequest(){
    return registerData;
  }
}
