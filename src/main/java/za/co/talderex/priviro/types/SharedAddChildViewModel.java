/*
 * Keeps the most recent AddChildRequest passed to select in a MutableLiveData and hands it out
 * through getData for observers to read.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.torbeto.phoenix.common.external.pojo.registration.AddChildRequest;

public class SharedAddChildViewModel extends ViewModel {
  private MutableLiveData<AddChildRequest> childData = new MutableLiveData<>();
  
  /**
   * Must be called on the main thread, as LiveData.setValue requires; it replaces the held value
   * and notifies active observers.
   */
  public void select(AddChildRequest item){
    childData.setValue(item);
  }
  
  public LiveData<AddChildRequest> getData(){
    return childData;
  }
}
