/*
 * Application class that inherits multidex support and adds no behavior of its own.
 */
package net.belvezo.eintranetgpstracker;

import android.support.multidex.MultiDexApplication;

public class App extends MultiDexApplication {
}
