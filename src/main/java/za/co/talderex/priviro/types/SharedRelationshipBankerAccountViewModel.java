/*
 * Holds a list of AccountStaffAndAccount in a MutableLiveData: select replaces the whole list, and
 * getRequest exposes it as LiveData. LiveData holds the list object as passed, so later edits to
 * that list's contents send no notification to observers.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import za.co.torbeto.phoenix.common.global.recipients.AccountStaffAndAccount;

public class SharedRelationshipBankerAccountViewModel extends ViewModel {
  
  private MutableLiveData<List<AccountStaffAndAccount>> rbList = new MutableLiveData<>();
  
  public void select(List<AccountStaffAndAccount> request){
    rbList.setValue(request);
  }
  
  public LiveData<List<AccountStaffAndAccount>> getRequest(){
    return rbList;
  }
}
