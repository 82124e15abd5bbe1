// Replacement for the AndroidAnnotations API's HasViews, declared generic as the platform's
// findViewById is since API 26 (View.findViewById is final there), so activities and views with
// generated bindings can implement it. It erases to the same method, so the served
// OnViewChangedNotifier works with it unchanged.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {

    <T extends View> T findViewById(int id);

}
