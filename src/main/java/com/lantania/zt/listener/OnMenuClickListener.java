/*
 * Callback that receives a home menu item together with its list position.
 */
package com.lantania.zt.listener;

import com.lantania.zt.dto.DTOHomeMenu;

public interface OnMenuClickListener {
    void onItemClick(int position, DTOHomeMenu menu);
}
