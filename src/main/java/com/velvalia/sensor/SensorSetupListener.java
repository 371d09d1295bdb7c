/*
 * Callback through which sensor setup fragments pass user actions as Bundles.
 */
package com.velvalia.sensor;

import android.os.Bundle;

public interface SensorSetupListener {
	public void onAction(Bundle bundle);
}
