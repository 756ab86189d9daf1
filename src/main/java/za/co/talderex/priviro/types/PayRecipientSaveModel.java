/*
 * Shares recipient requests between screens through one ViewModel, keeping an add request and an
 * edit request in separate LiveData holders. The select methods publish with setValue, so they
 * must run on the main thread, and the getters return the same holders as read-only LiveData.
 */
package za.co.talderex.priviro.types;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import za.co.torbeto.phoenix.common.global.recipients.AddRecipientRequest;
import za.co.torbeto.phoenix.common.global.recipients.UpdateRecipientRequest;

public class PayRecipientSaveModel extends ViewModel {

    private MutableLiveData<AddRecipientRequest> addRecipientData = new MutableLiveData<>();
    /**
     * Kept apart from addRecipientData, so selecting an edit never replaces a pending add, and the
     * reverse.
     */
    private MutableLiveData<UpdateRecipientRequest> editRecipientData = new MutableLiveData<>();

    public void selectAdd(AddRecipientRequest addRecipient) {
        addRecipientData.setValue(addRecipient);
    }

    public LiveData<AddRecipientRequest> getAddData() {
        return addRecipientData;
    }


    public void selectEdit(UpdateRecipientRequest editRecipient) {
        editRecipientData.setValue(editRecipient);
    }

    public LiveData<UpdateRecipientRequest> getEditData() {
        return editRecipientData;
    }
}
