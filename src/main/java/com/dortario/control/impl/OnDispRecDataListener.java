/*
 * Callback that receives each dispatched frame as a ComBean.
 */
package com.dortario.control.impl;

import com.dortario.control.bean.ComBean;

public interface OnDispRecDataListener {
    void onDispRecData(ComBean comBean);
}
