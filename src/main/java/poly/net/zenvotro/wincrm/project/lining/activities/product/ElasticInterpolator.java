/*
 * Maps animation progress t from 0 to 1 onto an elastic curve that oscillates around its end
 * points. The constructor fixes a mode from EasingType and an amplitude and period, and
 * getInterpolation sends each t to the matching private formula. A mode code other than the three
 * in EasingType yields 0 for every t.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.product;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private int type;

    private float amplitude;

    private float period;

    public ElasticInterpolator(int type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        return (type == EasingType.IN) ? in(t, amplitude, period) :
                (type == EasingType.OUT) ? out(t, amplitude, period) :
                        (type == EasingType.INOUT) ? inout(t, amplitude, period) : 0;
    }

    private float in(float t, float a, float p) {

        float s;
        if (t == 0)
            return 0;
        if (t >= 1)
            return 1;
        else {
            // The end points are returned exactly, so there is no oscillation at t 0 or 1. A zero
            // period falls back to 0.3.
            if (p == 0) p = (float) 0.3;
        }
        // Amplitudes below 1 are raised to 1 with phase s = p/4. Larger ones use s =
        // p/(2π)·asin(1/a). Either way a·sin(-2πs/p) is -1, so the curve reaches exactly 1 at t =
        // 1.
        if (a == 0 || a < 1) {
            a = 1;
            s = p / 4;
        } else
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        // t is shifted to t-1 first, so the 2^(10(t-1)) envelope grows from 2^-10 at t=0 to 1 at
        // t=1.
        return (float) -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / p));
    }

    private float out(float t, float a, float p) {
        float s;
        if (t == 0)
            return 0;
        if (t >= 1)
            return 1;
        else if (p == 0)
            p = (float) 0.3;
        if (a == 0 || a < 1) {
            a = 1;
            s = p / 4;
        } else
            s = (float) (Math.asin(1 / a) * (p / (2 * Math.PI)));
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (2 * Math.PI) / p) + 1);
    }

    private float inout(float t, float a, float p) {
        float s;
        if (t == 0)
            return 0;
        if (t >= 1)
            return 1;
        else if (p == 0)
            p = (float) (0.3F * 1.5);
        if (a == 0 || a < 1) {
            a = 1;
            s = p / 4;
        } else
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        // t is doubled. The first half is the in-curve scaled by 0.5, and the second half is the
        // decaying out-curve scaled by 0.5 and shifted up by 1. Both halves give 0.5 where the
        // original t is 0.5.
        if ((t *= 2) < 1)
            return (float) (-0.5 * (a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / p)));
        return (float) (a * Math.pow(2, -10 * (t -= 1)) * Math.sin((t - s) * (2 * Math.PI) / p) * 0.5 + 1);
    }

}
