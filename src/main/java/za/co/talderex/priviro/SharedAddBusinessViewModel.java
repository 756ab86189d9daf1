/*
 * Keeps the latest add-business request in LiveData for observers of this ViewModel. getRequest
 * exposes it read-only, and select must run on the main thread because it uses setValue.
 */
package za.co.talderex.priviro;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.talderex.priviro.types.ZeroAddBusinessRequest;

public class SharedAddBusinessViewModel extends ViewModel {
    private MutableLiveData<ZeroAddBusinessRequest> registerData = new MutableLiveData<ZeroAddBusinessRequest>();

    public void select(ZeroAddBusinessRequest zeroAddBusinessRequest) {
        registerData.setValue(zeroAddBusinessRequest);
    }

    public LiveData<ZeroAddBusinessRequest> getRequest() {
        return registerData;
    }

}
