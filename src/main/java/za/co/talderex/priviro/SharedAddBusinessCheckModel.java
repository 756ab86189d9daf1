/*
 * Holds one business-check account request in LiveData, so observers of the same ViewModel
 * instance see the latest value given to select. select uses setValue, so callers must be on the
 * main thread.
 */
package za.co.talderex.priviro;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.talderex.priviro.types.TypeOfBusinessCheckAccountRequest;

public class SharedAddBusinessCheckModel extends ViewModel {
    private MutableLiveData<TypeOfBusinessCheckAccountRequest> registerData = new MutableLiveData<TypeOfBusinessCheckAccountRequest>();

    public void select(TypeOfBusinessCheckAccountRequest typeOfBusinessCheckAccount) {
        registerData.setValue(typeOfBusinessCheckAccount);
    }

    public LiveData<TypeOfBusinessCheckAccountRequest> getRequest() {
        return registerData;
    }

}
