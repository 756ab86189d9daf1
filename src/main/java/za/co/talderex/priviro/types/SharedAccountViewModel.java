/*
 * Shares one add-account request between screens through a single LiveData holder. select and
 * setAccountData both publish with setValue, so either must be called on the main thread.
 * getRequest hands observers the holder as read-only LiveData.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.torbeto.phoenix.common.global.account.dto.AddAccountRequest;

public class SharedAccountViewModel extends ViewModel {

    private MutableLiveData<AddAccountRequest> accountData = new MutableLiveData<>();

    public void select(AddAccountRequest addAccountRequest) {
        accountData.setValue(addAccountRequest);
    }

    public LiveData<AddAccountRequest> getRequest() {
        return accountData;
    }

    /**
     * Does the same as select. Each call replaces the current request, and observers are notified.
     */
    public void setAccountData(AddAccountRequest data)
    {
        accountData.setValue(data);
    }
}
