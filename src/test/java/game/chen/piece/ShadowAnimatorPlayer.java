package game.chen.piece;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SpotsDialog's AnimatorPlayer starts its animators again each time they end, so a shown dialog
 * would keep the main looper busy for ever under Robolectric: its play() does nothing here.
 */
@Implements(className = "dmax.dialog.AnimatorPlayer", isInAndroidSdk = false)
public class ShadowAnimatorPlayer {

    @Implementation
    protected void play() {
    }
}
