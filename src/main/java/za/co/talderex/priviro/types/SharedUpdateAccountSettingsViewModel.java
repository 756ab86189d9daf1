/*
 * Holds the ZAccountSettingsUpdateSettingsRequest last given to select in a MutableLiveData.
 * getRequest returns it as LiveData, whose value is null until select has been called.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedUpdateAccountSettingsViewModel extends ViewModel {
  private MutableLiveData<ZAccountSettingsUpdateSettingsRequest> accountData = new MutableLiveData<>();
  
  public void select(ZAccountSettingsUpdateSettingsRequest request){
    accountData.setValue(request);
  }
  
  public LiveData<ZAccountSettingsUpdateSettingsRequest> getRequest(){
    return accountData;
  }
}
