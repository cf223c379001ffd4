// Stands in for the old support library's FastOutLinearInInterpolator, which android-week-view 1.2.6 calls.
package android.support.v4.view.animation;

public class FastOutLinearInInterpolator extends androidx.interpolator.view.animation.FastOutLinearInInterpolator {
}
