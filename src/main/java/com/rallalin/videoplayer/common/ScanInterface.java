/*
 * Callback for each scanned device model and for clearing the scan animation.
 */
package com.rallalin.videoplayer.common;

import com.rallalin.videoplayer.model.ScanDataModel;

public interface ScanInterface {
	
	void getScanDeviceModel(ScanDataModel deviceModel);
	
	void clearAnimation();
}
