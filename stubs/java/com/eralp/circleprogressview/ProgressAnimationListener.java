/* Stand-in for CircleProgressView's listener, which no registry serves: told of each animated value and the end. */
package com.eralp.circleprogressview;

public interface ProgressAnimationListener {
    void onValueChanged(float value);

    void onAnimationEnd();
}
