package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shares the selected media tab between a host screen and its fragments.
 */
public class SelectionViewModel extends ViewModel {

    private final MutableLiveData<Integer> state = new MutableLiveData<>(0);

    public MutableLiveData<Integer> getState() {
        return state;
    }

    public void setSelectedTab(int tab) {
        state.setValue(tab);
    }
}
