/*
 * Computes per-frame parameters for video effects chosen by an integer code: a band rect, a
 * saturation shift, and Particle records holding alpha, a 4x4 matrix, an offset and glow. All
 * randomness comes from a seeded native generator, fed with seeds built from the progress values.
 * Progress p1 becomes a frame seed by multiplying by 600 and truncating. currentFrame and
 * totalFrames are static state, set through their setters, that effects 4 to 7 read when building
 * particles.
 */
package app.effects2;

import android.graphics.PointF;

import com.jalralin.instashot.videoengine.VideoEngine;

import app.util.AppLog;
import app.util.MatrixUtils;
import strings.StringDecoder;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import java.util.ArrayList;
import java.util.List;

public class EffectUtils {

    private static final String logTag = StringDecoder
            .decode("", "");

    /**
     * Effects 2 and 3 get a full-width horizontal band 0.2 tall, 0 and 1 a full-height vertical
     * band 0.2 wide, and other codes the whole unit square. p1 is truncated to a frame (0.5 gives
     * 300), so the band only jumps when p1 crosses a 1/600 step.
     */
    public static CropRect createColorCurve(int effect, float p1) {
        int frame = (int) (p1 * 600.0F);
        CropRect state = new CropRect();
        if (effect != 2 && effect != 3) {
            if (effect != 1 && effect != 0) {
                state.left = 0.0F;
                state.top = 0.0F;
                state.right = 1.0F;
            } else {
                // Max with zero keeps the band inside the rect. For example, r of 0.5 gives left
                // 0.5 and right 0.7.
                float r = Math.max(nextRandom(frame + effect * 40 + 80) * 0.8F, 0.0F);
                state.left = 1.0F - r;
                state.top = 0.0F;
                state.right = Math.min(1.0F - r + 0.2F, 1.0F);
            }

            state.bottom = 1.0F;
        } else {
            state.left = 0.0F;
            float r = Math.max(nextRandom(frame + effect * 120 + 120) * 0.8F, 0.0F);
            state.top = r;
            state.right = 1.0F;
            state.bottom = Math.min(r + 0.2F, 1.0F);
        }

        return state;
    }

    /**
     * Lowers saturation by a random amount up to 50 for effects 0 to 7. The seed offset is 1950
     * for 0 to 3 and 400 for 4 to 7, and other codes return an untouched adjustment.
     */
    public static ImageAdjustment createShift(int effect, float p1, float p2, float p3) {
        ImageAdjustment state = new ImageAdjustment();
        long frame = (long) (p1 * 600.0F);
        long r;
        if (effect != 2 && effect != 3
                && effect != 1 && effect != 0) {
            if (effect == 6 || effect == 4
                    || effect == 7 || effect == 5) {
                r = 400L;
            } else {
                return state;
            }
        } else {
            r = 1950L;
        }

        state.setSaturation(nextRandom((int) (frame + effect + r)) * -50.0F);
        return state;
    }

    public static int mapKeyToIndex(int key) {
        // Maps key codes 48 to 56 to effect indices, for example 48 to 6, 55 to 0 and 56 to 8; any
        // other key gives -1.
        return key == 48 ? 6 : (key == 49 ? 7 : (key == 50 ? 4 : (key == 51 ? 5 : (key == 52    ? 2 : (key == 53 ? 3 : (key == 54 ? 1 : (key == 55 ? 0 : (key == 56 ? 8 : -1))))))));
    }

    /**
     * Builds particles for progress p3: one for effects 0 to 3 and 8, six for effects 4 to 7, and
     * none for other codes. p1 seeds the randomness; p2 scales the drift for 4 to 7 and the
     * flicker rate for 8.
     */
    public static List<EffectUtils.Particle> buildParticles(float p1, float p2, int effect, float p3) {
        List<EffectUtils.Particle> particles2 = new ArrayList<>();
        float offx;
        float revXStart;
        EffectUtils.Particle cutSpeedMatrix;

        // Effects 2 and 3 stretch X by 2 to 2.8 along a sine of p3 and Y by p3 squared plus 1,
        // sliding opposite ways along X. Effects 1 and 0 swap the axes and slide along Y.
        if (effect == 2) {
            cutSpeedMatrix = new EffectUtils.Particle();
            float[] matrix = new float[16];
            MatrixUtils.setIdentity(matrix);
            MatrixUtils.scale(matrix, (float) (Math.sin((double) (p3 * (float) Math.PI)) * 0.800000011920929D + 2.0D), (float) (Math.pow((double) p3, 2.0D) + 1.0D), 1.0F);
            MatrixUtils.translate(matrix, (0.5F - p3) * -2.0F, 0.0F, 0.0F);
            // Alpha peaks at 2 when p3 is 0.5 and falls to 0 at 0 and 1; p3 of 0.25 gives 1.
            cutSpeedMatrix.alpha = -Math.abs((p3 - 0.5F) * 4.0F) + 2.0F;
            cutSpeedMatrix.matrix = matrix;
        } else if (effect == 3) {
            cutSpeedMatrix = new EffectUtils.Particle();
            float[] matrix = new float[16];
            MatrixUtils.setIdentity(matrix);
            MatrixUtils.scale(matrix, (float) (Math.sin((double) (p3 * (float) Math.PI)) * 0.800000011920929D + 2.0D), (float) (Math.pow((double) p3, 2.0D) + 1.0D), 1.0F);
            MatrixUtils.translate(matrix, (0.5F - p3) * 2.0F, 0.0F, 0.0F);
            cutSpeedMatrix.alpha = -Math.abs((p3 - 0.5F) * 4.0F) + 2.0F;
            cutSpeedMatrix.matrix = matrix;
        } else if (effect == 1) {
            cutSpeedMatrix = new EffectUtils.Particle();
            float[] matrix = new float[16];
            MatrixUtils.setIdentity(matrix);
            MatrixUtils.scale(matrix, (float) (Math.pow((double) p3, 2.0D) + 1.0D), (float) (Math.sin((double) (p3 * (float) Math.PI)) * 0.800000011920929D + 2.0D), 1.0F);
            MatrixUtils.translate(matrix, 0.0F, (0.5F - p3) * 2.0F, 0.0F);
            cutSpeedMatrix.alpha = -Math.abs((p3 - 0.5F) * 4.0F) + 2.0F;
            cutSpeedMatrix.matrix = matrix;
        } else if (effect == 0) {
            cutSpeedMatrix = new EffectUtils.Particle();
            float[] matrix = new float[16];
            MatrixUtils.setIdentity(matrix);
            MatrixUtils.scale(matrix, (float) (Math.pow((double) p3, 2.0D) + 1.0D), (float) (Math.sin((double) (p3 * (float) Math.PI)) * 0.800000011920929D + 2.0D), 1.0F);
            MatrixUtils.translate(matrix, 0.0F, (0.5F - p3) * -2.0F, 0.0F);
            cutSpeedMatrix.alpha = -Math.abs((p3 - 0.5F) * 4.0F) + 2.0F;
            cutSpeedMatrix.matrix = matrix;
        } else {
            int count;
            if (effect == 6 || effect == 4
                    || effect == 7 || effect == 5) {
                float or = p2 * p3 + p1;
                AppLog.error(logTag,
                        StringDecoder
                                .decode("", "") + p3
                                + StringDecoder.decode("", "") + p2
                                + StringDecoder.decode("", "") + or);
                int speedY = (int) (p1 * 600.0F);

                for (count = 1; count <= 6; ++count) {
                    EffectUtils.Particle particle = new EffectUtils.Particle();
                    float[] offset = new float[16];
                    MatrixUtils.setIdentity(offset);
                    PointF p = new PointF();
                    int seed = count + speedY + effect;
                    float elapsed = or - p1;
                    // A random start from 0.2 to 0.8 plus drift. Keeping only the fractional part
                    // wraps a particle that leaves one side back onto the other, then maps it to
                    // -1.5..1.5.
                    float baseX = 0.2F + 0.6F * nextRandom(speedY + count * 28 + 120 + effect * 89) + 0.12F * elapsed * nextSignedRandom(seed + 200);
                    float x = ((float) (baseX - (float) Math.floor(baseX)) * 2.0F - 1.0F) * 1.5F;
                    float rand = 0.1F + 0.6F * nextRandom(speedY + count * 19 + 310 + effect * 89) + elapsed * (0.1F + 0.7F * (0.6F * nextRandom(seed + 400)));
                    // floor counts the wraps. Adding it to later seeds gives the particle a new
                    // size and rotation after each wrap.
                    float floor = (float) Math.floor(rand);
                    float floorSeed = floor * 100.0F;
                    offx = ((float) (rand - floor) * (1.0F + 0.3F * nextRandom((int) (seed + 450 + floorSeed))) * 2.0F - 1.0F) * 1.5F;
                    float scale = 0.4F + 0.2F * nextSignedRandom((int) (seed + 500 + floorSeed));
                    // direction in which the particles drift
                    if (effect != 4) {
                        if (effect == 5) {
                            revXStart = 0.0F;
                        } else if (effect == 6) {
                            revXStart = 1.5707964F;
                        } else if (effect == 7) {
                            revXStart = 4.712389F;
                        } else {
                            revXStart = 0.0F;
                        }
                    } else {
                        revXStart = 3.1415927F;
                    }

                    // Angle 0 (effect 5) places the particle at (x, offx), pi/2 (effect 6) at
                    // (offx, x), pi (effect 4) at (-x, -offx), and 3pi/2 (effect 7) at (-offx,
                    // -x).
                    p.x = (float) ((double) x * Math.cos(revXStart) + (double) offx * Math.sin(revXStart));
                    p.y = (float) ((double) x * Math.sin(revXStart) + (double) offx * Math.cos(revXStart));
                    MatrixUtils.rotate(offset, (float) (or * 0.4D * (double) nextSignedRandom((int) (count + p1 + effect + 550.0F + floorSeed))) * 360.0F / (float) Math.PI, 0.0F, 0.0F, 1.0F);
                    // The Y scale grows with currentFrame over totalFrames, so totalFrames must
                    // already be set to a non-zero count.
                    MatrixUtils.scale(offset, scale, currentFrame * 1.0F / totalFrames * scale, 1.0F);
                    MatrixUtils.translate(offset, p.x, p.y, 0.0F);
                    // Each particle lives from a random start in 0..0.2 to an end in 0.6..0.8, and
                    // it pulses when its roll exceeds 0.5.
                    float startSpeedXFactor = 0.2F * nextRandom(seed + 600);
                    float endSpeedXFactor = 0.6F + 0.2F * nextRandom(seed + 700);
                    boolean startPositiveX = nextRandom(seed + 800) > 0.5D;
                    float sinceStart = p3 - startSpeedXFactor;
                    float pulse = (startPositiveX ? 1.0F : 0.0F);
                    // A pulsing particle dims down to 0.4 and back as the cosine runs; otherwise
                    // fade stays 1.
                    float fade = (float) (1.0F + pulse * 0.3F * (Math.cos((sinceStart - 0.15F) * 6.2831855F / (endSpeedXFactor - startSpeedXFactor - 0.3F)) - 1.0D));
                    // fade in after the start and fade out before the end
                    if (p3 < startSpeedXFactor + 0.15D) {
                        // 6.6666665 is 1/0.15, a ramp over 0.15 of progress. For example, start
                        // 0.1 with p3 0.16 caps fade at 0.4, and a p3 before the start clamps fade
                        // to 0.
                        fade = Math.min(fade, sinceStart * 6.6666665F);
                        fade = Math.max(fade, 0.0F);
                    } else if (p3 > endSpeedXFactor - 0.15F) {
                        fade = Math.min(fade, (endSpeedXFactor - p3) * 6.6666665F);
                        fade = Math.max(fade, 0.0F);
                    }

                    // Glow is non-zero only within 0.125 of the middle, peaking at 0.2.
                    particle.glow = Math.max(0.2F * (1.0F - 8.0F * Math.abs(p3 - 0.5F)), 0.0F);
                    particle.alpha = fade;
                    particle.matrix = offset;
                    particles2.add(particle);
                }

                return particles2;
            }

            if (effect == 8) {
                cutSpeedMatrix = new EffectUtils.Particle();
                // The particle is visible when roll is below a threshold of 50 at the middle and
                // 10 at either end. Within 0.2/p2 of the middle it always shows.
                double roll = seededRandomAt(p3, 10, p1, p2) % 100L;
                double fromCenter = p3 - 0.5D;
                float visible = roll < (1.0D - Math.abs(fromCenter) * 2.0D) * 40.0D + 10.0D ? 1.0F : 0.0F;
                // Alpha flickers as |sin(10*p2*p3*pi)|; the 3.0F/3.0F factors cancel.
                cutSpeedMatrix.alpha = (float) ((Math.abs(fromCenter) < 0.2D / p2 ? 1.0F : visible)
                        * Math.abs(Math.sin((double) (10.0F * p2 * 3.0F / 3.0F * p3 * (float) Math.PI))));
                // Adds to p1 a random value under 100, in steps of 0.01.
                cutSpeedMatrix.offset = p1 + seededRandomAt(p3, 6, p1, p2) % 10000.0F / 100.0F;
                cutSpeedMatrix.glow = Math.max(0.6F * (1.0F - 8.0F * Math.abs(p3 - 0.5F)), 0.0F);
                particles2.add(cutSpeedMatrix);
                return particles2;
            }

            return particles2;
        }

        particles2.add(cutSpeedMatrix);
        return particles2;
    }

    // Deterministic pseudo-random value in [0, 1] for the given seed.
    private static float nextRandom(int seed) {
        return (float) (seededRandom(seed) % 10000000L) / 9999999.0F;
    }

    /**
     * Rescales nextRandom to -1..1, so 0.75 becomes 0.5.
     */
    private static float nextSignedRandom(int seed) {
        return 2.0F * (nextRandom(seed) - 0.5F);
    }

    private static long seededRandom(int seed) {
        return VideoEngine.nativeRandom(seed);
    }

    /**
     * Shared static state read by buildParticles for effects 4 to 7.
     */
    public static int currentFrame;

    public static int totalFrames;

    public static void setTotalFrames(int frames) {
        totalFrames = frames;
    }

    public static void setCurrentFrame(int frame) {
        currentFrame = frame;
    }

    private static long seededRandomAt(float p1, int p2, float p3, float p4) {
        // The seed is p3*600 + p4*p1*10 + p2, truncated to int. buildParticles passes its own p1
        // as p3, so effect 8 seeds from p1*600 + p2*p3*10 plus 10 or 6.
        return seededRandom((int) (p3 * 600.0F + p4 * 10.0D * 3.0D / 3.0D * p1 + p2));
    }

    /**
     * Holds one particle: alpha, a 16-element matrix (left null by effect 8), an offset set only
     * by effect 8, and glow.
     */
    public static class Particle {
        public float alpha;
        public float[] matrix;
        public float offset;
        public float glow;

        public Particle() {
        }
    }
}
