/*
 * Shares a single ZCard through LiveData: select replaces the held card and notifies active
 * observers, while getData exposes it for observing.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SharedCardViewModel extends ViewModel {
  
  private MutableLiveData<ZCard> cardData = new MutableLiveData<>();
  
  public void select(ZCard request){
    cardData.setValue(request);
  }
  
  public LiveData<ZCard> getData(){
    return cardData;
  }
}
