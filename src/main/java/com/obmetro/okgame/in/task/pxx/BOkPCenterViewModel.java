/*
 * Holds a single Bundle in a MutableLiveData. Components that share this ViewModel post it with
 * setBundle and observe it through getBundleData.
 */
package com.obmetro.okgame.in.task.pxx;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;

public class BOkPCenterViewModel extends ViewModel {
	public final MutableLiveData<Bundle> bundleData = new MutableLiveData<>();

	public LiveData<Bundle> getBundleData() {
		return bundleData;
	}

	public void setBundle(Bundle bundle) {
		bundleData.setValue(bundle);
	}
}
