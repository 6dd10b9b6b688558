// Stands in for HoloEverywhere's Application: the framework Application.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
