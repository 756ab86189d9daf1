/*
 * Keeps the latest UpdateCardSettingsRequest passed to select in a MutableLiveData. getData
 * returns it typed as LiveData, so observers can read it and follow changes but cannot replace the
 * value through that reference.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.torbeto.phoenix.common.global.card.dto.UpdateCardSettingsRequest;

public class SharedCardUpdateModel extends ViewModel {
  private MutableLiveData<UpdateCardSettingsRequest> cardData = new MutableLiveData<>();
  
  public void select(UpdateCardSettingsRequest cardSettingsRequest){
    cardData.setValue(cardSettingsRequest);
  }
  
  public LiveData<UpdateCardSettingsRequest> getData(){
    return cardData;
  }
}
