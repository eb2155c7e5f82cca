package com.telmero.tools;

import android.app.Service;

/**
 * Base of the library's background services.
 */
public abstract class SecureService extends Service {
}
