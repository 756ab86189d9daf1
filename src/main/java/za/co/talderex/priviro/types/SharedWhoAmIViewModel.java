/*
 * Holds a ZWhoAmIUpdateRequest in a MutableLiveData and exposes it through getRequest. select and
 * setAccountData both call setValue on the same field, so either one replaces the value and
 * notifies observers.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedWhoAmIViewModel extends ViewModel {
  private MutableLiveData<ZWhoAmIUpdateRequest> accountData = new MutableLiveData<>();
  
  public void select(ZWhoAmIUpdateRequest request){
    accountData.setValue(request);
  }
  
  public LiveData<ZWhoAmIUpdateRequest> getRequest(){
    return accountData;
  }
  
  public void setAccountData(ZWhoAmIUpdateRequest accountData) {
    this.accountData.setValue(accountData);
  }
}
