/*
 * Application subclass that adds nothing to the platform's default behaviour.
 */
package com.sydetec.genius.core;

import android.app.Application;

public class StoriQuizApplication extends Application {
}
