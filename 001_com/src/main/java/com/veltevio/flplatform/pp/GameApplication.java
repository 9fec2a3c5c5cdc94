package com.veltevio.flplatform.pp;

import android.app.Application;

/**
 * The game's application.
 */
public class GameApplication extends Application {
}
