/*
 * Evaluates a cubic Bezier easing curve whose end points are fixed at (0,0) and (1,1) and whose
 * two control points are passed in. bezierValue treats the input as the curve's x and asks
 * solveCubic for the matching curve parameter t, then puts t into the y polynomial. solveCubic
 * falls back to solveQuadratic when the leading coefficient is zero. Both solvers return the first
 * root they find inside [0,1], or -1, and bezierValue hands that -1 straight back to its caller.
 */
package app.util;

import android.graphics.PointF;

public class BezierEasing {

    // 三次贝塞尔缓动：先由 x 反解出参数 t，再求对应的 y
    public static float bezierValue(PointF p1, PointF p2, float time){
        float t = 0;
        // Inputs of exactly 0 or 1 skip the solver and map to t = 0 or t = 1, the curve's end
        // points.
        if(time == 0){
            t = 0;
        }else if(time == 1){
            t = 1;
        }else {
            // The coefficients come from expanding x(t) = 3t(1-t)²·p1.x + 3t²(1-t)·p2.x + t³ and
            // subtracting time, so the root found is the t whose x equals time.
            t = solveCubic(3*p1.x-3*p2.x+1, -6*p1.x+3*p2.x, 3*p1.x, -time);
            if(t == -1){
                return -1;
            }
        }
        // Example: with p1 = (0,0), p2 = (1,1) and t = 0.5, the result is 3·0.5·0.25·0 +
        // 3·0.25·0.5·1 + 0.125 = 0.5.
        return (float) (3*t*Math.pow(1-t,2)*p1.y+3*Math.pow(t,2)*(1-t)*p2.y+Math.pow(t,3));
    }

    /**
     * Solves a·t³ + b·t² + c·t + d = 0 with Cardano's method on the depressed cubic (q, r,
     * discriminant) and returns a root in [0,1], or -1 when none of the real roots it tries lies
     * there.
     */
    private static float solveCubic(float a,float b,float c,float d){
        if(a==0){
            return solveQuadratic(b, c, d);
        }
        // With d equal to zero, t = 0 is a root, so it is returned at once.
        if(d == 0){
            return 0;
        }
        // Dividing by a makes the cubic monic, which the q and r formulas below assume.
        b /= a;
        c /= a;
        d /= a;
        float disc,q,r,t,term1;
        double s,u,dum1,r13;
        q = (float) ((3.0f*c-(Math.pow(b,2)))/9.0f);
        r = (float) ((-(27.0f*d)+b*(9.0f*c-2.0f*(Math.pow(b,2))))/54.0f);
        disc = (float) (Math.pow(q,3)+Math.pow(r,2));
        term1 = (b/3.0f);
        if (disc > 0.0f) { // one root real, two are complex
            s = r + Math.sqrt(disc);
            // The cube root is taken on the magnitude and the sign is put back afterwards, because
            // Math.pow gives NaN for a negative base with a fractional exponent.
            s = (s < 0) ? -Math.pow(-s,(1.0/3.0)) : Math.pow(s,(1.0/3.0));
            u = r - Math.sqrt(disc);
            u = (u < 0) ? -Math.pow(-u,(1.0/3.0)) : Math.pow(u,(1.0/3.0));
            t = (float) (-term1 + s + u);
            if(t >= 0 && t <= 1){
                return t;
            }
        }
        else if (disc == 0.0f){ // All roots real, at least two are equal.
            r13 = (r < 0.0f) ? -Math.pow(-r,(1.0/3.0)) : Math.pow(r,(1.0/3.0));
            t = (float) (-term1 + 2.0 * r13);
            if(t >= 0 && t <= 1){
                return t;
            }
            t = (float) -(r13 + term1);
            if(t >= 0 && t <= 1){
                return t;
            }

        }
        else { // Only option left is that all roots are real and unequal (to get here, q < 0)
            // Here q is negative, and negating it keeps sqrt(q³) and the arccos angle θ real. The
            // three roots are 2√q·cos((θ + 2kπ)/3) − b/3 for k = 0, 1, 2, and they are tried in
            // that order.
            q = -q;
            dum1 = q * q * q;
            dum1 = Math.acos(r / Math.sqrt(dum1));
            r13 = 2.0 * Math.sqrt(q);
            t = (float) (-term1 + r13 * Math.cos(dum1 / 3.0));
            if(t >= 0 && t <= 1){
                return t;
            }
            t = (float) (-term1 + r13 * Math.cos((dum1 + 2.0 * (Math.PI)) / 3.0));
            if(t >= 0 && t <= 1){
                return t;
            }
            t = (float) (-term1 + r13 * Math.cos((dum1 + 4.0 * (Math.PI)) / 3.0));
            if(t >= 0 && t <= 1){
                return t;
            }
        }
        return -1;
    }

    /**
     * Uses the quadratic formula and tries the + root first. A negative discriminant makes result
     * NaN, which fails both range checks, so the method returns -1.
     */
    private static float solveQuadratic(float a,float b,float c){
        double result = Math.sqrt(Math.pow(b,2)-4*a*c);
        float t = (float) ((-b+result)/(2*a));
        if(t >= 0 && t <= 1){
            return t;
        }
        t = (float) ((-b-result)/(2*a));
        if(t >= 0 && t <= 1){
            return t;
        }
        return -1;
    }
}
