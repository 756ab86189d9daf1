/*
 * Holds the Friend last passed to select in a MutableLiveData. getRequest exposes it as LiveData,
 * so observers see each new Friend and new observers receive the current one.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.torbeto.phoenix.common.global.friend.dto.Friend;

public class SharedFriendModel extends ViewModel {
  private MutableLiveData<Friend> accountData = new MutableLiveData<>();
  
  public void select(Friend request){
    accountData.setValue(request);
  }
  
  public LiveData<Friend> getRequest(){
    return accountData;
  }
  
  
}
