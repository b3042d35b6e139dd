package per.hobby.urlexpander;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's own shadow of {@code ViewAnimator}, whose displayed index
 * {@code TextSwitcher.setText} does not read, so that the real ViewAnimator runs.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimatorShadow extends ShadowViewGroup {
}
