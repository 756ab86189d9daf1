/*
 * Holds the owner and authoriser lists in a ViewModel so screens sharing it see the same data. The
 * save methods publish a list with setValue, which LiveData requires on the main thread. The
 * getters hand out the same holders as read-only LiveData for observers.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

public class OwnersSaveModel extends ViewModel {

    /**
     * Has no value until saveOwners is first called, so observers added earlier get nothing until
     * then.
     */
    private MutableLiveData<List<TypeOfOwnerRoleAndStatus>> addOwnerData = new MutableLiveData<>();
    private MutableLiveData<List<TypeOfAuthoriser>> addAuthoriser = new MutableLiveData<>();


    public void saveOwners(List<TypeOfOwnerRoleAndStatus> addRecipient) {
        addOwnerData.setValue(addRecipient);
    }

    public LiveData<List<TypeOfOwnerRoleAndStatus>> getOwnersData() {
        return addOwnerData;
    }


    public void saveAuthorisers(List<TypeOfAuthoriser> addAuthoriser) {
        this.addAuthoriser.setValue(addAuthoriser);
    }

    public LiveData<List<TypeOfAuthoriser>> getAuthorisersData() {
        return addAuthoriser;
    }
}
