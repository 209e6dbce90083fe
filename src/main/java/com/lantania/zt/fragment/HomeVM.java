/*
 * Keeps a top-banner value in a ViewModel, so home state outlives configuration changes.
 */
package com.lantania.zt.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lantania.zt.dto.DTOBanner;

public class HomeVM extends ViewModel {

    public MutableLiveData<DTOBanner>   topBanner =new MutableLiveData<>() ;
}
