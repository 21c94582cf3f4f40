// Stand-in for the MaterialIntroView library's tap listener: no registry serves it. It gets the
// usage id of the intro that the user tapped away.
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
