/*
 * Keeps the PairDeviceData last passed to select in a MutableLiveData, and getData exposes it as
 * LiveData for observers to read.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedPairDeviceViewModel extends ViewModel {
  private MutableLiveData<PairDeviceData> deviceUserData = new MutableLiveData<>();
  
  public void select(PairDeviceData item){
    deviceUserData.setValue(item);
  }
  
  public LiveData<PairDeviceData> getData(){
    return deviceUserData;
  }
}
