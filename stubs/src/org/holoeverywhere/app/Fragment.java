// Stands in for HoloEverywhere's Fragment: the support library's Fragment (its static instantiate is what the code calls).
package org.holoeverywhere.app;

public class Fragment extends android.support.v4.app.Fragment {
}
