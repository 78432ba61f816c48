// Stand-in for the EasingInterpolator library (com.daasuu.ei): a TimeInterpolator following the
// Penner easing equation of its Ease.
package com.daasuu.ei;

import android.animation.TimeInterpolator;

public class EasingInterpolator implements TimeInterpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case ELASTIC_IN_OUT:
            default:
                return elasticInOut(input);
        }
    }

    // Elastic in-out with amplitude 1 and period 0.45 (0.3 * 1.5) over a unit duration.
    private static float elasticInOut(float t) {
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        double p = 0.45;
        double s = p / 4;
        double u = t * 2 - 1;
        double wave = Math.sin((u - s) * 2 * Math.PI / p);
        if (u < 0) {
            return (float) (-0.5 * Math.pow(2, 10 * u) * wave);
        }
        return (float) (0.5 * Math.pow(2, -10 * u) * wave + 1);
    }
}
