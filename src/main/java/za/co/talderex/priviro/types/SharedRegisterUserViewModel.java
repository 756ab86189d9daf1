/*
 * Holds the RegistrationRequest last given to select in a MutableLiveData and returns it from
 * getRequest as LiveData. As a ViewModel, it keeps the value across configuration changes while
 * its owner lives.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.torbeto.phoenix.common.external.pojo.registration.RegistrationRequest;

public class SharedRegisterUserViewModel extends ViewModel {
  private MutableLiveData<RegistrationRequest> registerData = new MutableLiveData<>();
  
  public void select(RegistrationRequest request){
    registerData.setValue(request);
  }
  
  public LiveData<RegistrationRequest> getRequest(){
    return registerData;
  }
}
