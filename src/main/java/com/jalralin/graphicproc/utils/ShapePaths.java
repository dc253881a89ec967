/*
 * Builds Android Path outlines for shape ids 1 to 14, each drawn inside a size×size square with
 * the origin at top-left and y growing downward. Each call returns a new list: two closed halves
 * for the heart, one closed path for each other known id, and an empty list for an unknown id.
 * Polygons and stars are placed from sines and cosines of fixed angles so they sit centred in the
 * square; the examples below use size 100.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供不同形状的Path
 *
 */
public class ShapePaths {

    /**
     * Nothing is cached, since each call allocates new Path objects; a size of 0 collapses every
     * shape to the origin.
     */
    public static List<Path> createShapePaths(int size, int shapeId) {
        List<Path> shapePaths = new ArrayList<>();
        switch (shapeId) {
            case 1: {
                // square
                Path path = new Path();
                path.moveTo(0, 0);
                path.lineTo(size, 0);
                path.lineTo(size, size);
                path.lineTo(0, size);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 2: {
                // circle
                Path path = new Path();
                // Inscribed circle: centre and radius are both size/2, e.g. 50 for size 100.
                path.addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW);
                shapePaths.add(path);
                return shapePaths;
            }
            case 3: {
                // rounded square
                Path path = new Path();
                RectF rectF = new RectF(0, 0, size, size);
                // Corner radius is a quarter of the side, e.g. 25 for size 100.
                float arcRadius = size / 4.0f;
                path.addRoundRect(rectF, arcRadius, arcRadius, Path.Direction.CW);
                shapePaths.add(path);
                return shapePaths;
            }
            case 4: {
                // heart, built from a left and a right half
                Path path = new Path();
                // For size 100: arcWidth is 5, and the left oval bounds are (0,5)-(52.5,57.5), a
                // 52.5 square overlapping the right one around x=50.
                float arcWidth = size / 20.0f;
                RectF rectF = new RectF(0, arcWidth, size / 2.0f + arcWidth / 2.0f, size / 2.0f + 3.0f * arcWidth / 2);
                // Android angles run clockwise from +x with y down: starting at 150° (about
                // (3.5,44.4)) and sweeping 185° goes over the lobe's top to about (50,20.2), then
                // a line runs to the tip (50,95).
                path.arcTo(rectF, 150, 185);
                path.lineTo(size / 2.0f, size - arcWidth);
                path.close();
                shapePaths.add(path);
                path = new Path();
                // Mirror of the left oval at (47.5,5)-(100,57.5); reflecting the left arc's end
                // angle 335° about the vertical gives 180°−335° ≡ 205°, so the halves are
                // symmetric about x=size/2.
                rectF = new RectF(size / 2.0f - arcWidth / 2.0f, arcWidth, size, size / 2.0f + 3.0f * arcWidth / 2);
                path.arcTo(rectF, 205, 185);
                path.lineTo(size / 2.0f, size - arcWidth);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 5: {
                // rhombus
                Path path = new Path();
                path.moveTo(0, size / 2.0f);
                path.lineTo(size / 2.0f, 0);
                path.lineTo(size, size / 2.0f);
                path.lineTo(size / 2.0f, size);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 6: {
                // five-pointed star with blunted tips; angles are π/10, π/5, 3π/10 and 2π/5
                Path path = new Path();
                // d = size/(2(1+sin18°)), 38.20 for size 100, is the horizontal distance from a
                // side tip to the nearest upper inner corner before its nudge; baseY (2.45)
                // centres a height of size·sin72°, and the outer tips match the pentagon in case
                // 12.
                float d = (float) (size / ((Math.sin(0.3141592653589793) + 1.0) * 2.0));
                float baseY = (float) (size * (1.0 - Math.sin(1.2566370614359172)) / 2.0);
                Math.sin(0.3141592653589793);
                float dy1 = (float) (d * Math.cos(0.3141592653589793));
                double sin36 = Math.sin(0.6283185307179586);
                float dx1 = (float) (d * Math.cos(0.6283185307179586));
                // arcSize = size/18 (5.56 for 100) scales the nudges arcDx 3.27, arcDy 4.49,
                // arcDx2 5.29 and arcDy2 1.72 applied to the inner corners.
                float arcSize = size / 18.0f;
                float arcDx = (float) (arcSize * Math.cos(0.9424777960769379));
                float arcDy = (float) (Math.sin(0.9424777960769379) * arcSize);
                double cos18 = Math.cos(0.3141592653589793);
                float dy2 = (float) (d * sin36);
                float arcDx2 = (float) (arcSize * cos18);
                float arcDy2 = (float) (arcSize * Math.sin(0.3141592653589793));
                float centerX = size / 2.0f;

                // Traced clockwise for size 100: top (50,2.45), inner (65.07,34.29), tip
                // (100,38.78), inner (74.39,62.94), tip (80.90,97.55), inner (50,80.66), then
                // mirror images on the left back to (34.93,34.29).
                path.moveTo(centerX, baseY);
                float sideY = dy1 + baseY;
                float sideArcY = sideY - arcDy;
                path.lineTo(size - d + arcDx, sideArcY);
                path.lineTo(size, sideY);
                float lowerY = size - dy1 - baseY + arcDy2;
                path.lineTo(size - dx1 + arcDx2, lowerY);
                float bottomY = size - baseY;
                path.lineTo(centerX + dx1, bottomY);
                path.lineTo(centerX, size - dy2 - baseY + arcSize);
                path.lineTo(centerX - dx1, bottomY);
                path.lineTo(dx1 - arcDx2, lowerY);
                path.lineTo(0, sideY);
                path.lineTo(d - arcDx, sideArcY);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 7: {
                // triangle pointing up
                Path path = new Path();
                // Equilateral: sin60° makes the height size·√3/2 (86.60 for 100), and dy = 6.70
                // splits the leftover evenly above and below.
                float dy = (float) (size * (1.0 - Math.sin(1.0471975511965976)) / 2.0);
                path.moveTo(size / 2.0f, dy);
                path.lineTo(size, size - dy);
                path.lineTo(0, size - dy);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 8: {
                // hexagon with a vertex at the top
                Path path = new Path();
                float halfSize = size / 2.0f;
                // Regular hexagon with circumradius size/2: for 100, dy 25 and dx 43.30 give
                // (50,0), (93.30,25), (93.30,75), (50,100), (6.70,75), (6.70,25).
                float dy = (float) (Math.sin(0.5235987755982988) * halfSize);
                float dx = (float) (halfSize * Math.cos(0.5235987755982988));
                path.moveTo(halfSize, 0);
                float rightX = halfSize + dx;
                path.lineTo(rightX, dy);
                path.lineTo(rightX, halfSize + dy);
                path.lineTo(halfSize, size);
                float leftX = halfSize - dx;
                path.lineTo(leftX, size - dy);
                path.lineTo(leftX, dy);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 9: {
                // triangle pointing down
                Path path = new Path();
                // Same inset as case 7 with the apex at the bottom: (0,6.70), (100,6.70),
                // (50,93.30) for size 100.
                float dy = (float) (size * (1.0 - Math.sin(1.0471975511965976)) / 2.0);
                path.moveTo(0, dy);
                path.lineTo(size, dy);
                path.lineTo(size / 2.0f, size - dy);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 10: {
                // wide rectangle
                Path path = new Path();
                // Full width over the middle half of the height, y from 25 to 75 for size 100.
                path.moveTo(0, size / 4.0f);
                path.lineTo(size, size / 4.0f);
                path.lineTo(size, size * 3 / 4.0f);
                path.lineTo(0, size * 3 / 4.0f);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 11: {
                // tall rectangle
                Path path = new Path();
                // Full height over the middle half of the width, x from 25 to 75 for size 100.
                path.moveTo(size / 4.0f, 0);
                path.lineTo(size * 3 / 4.0f, 0);
                path.lineTo(size * 3 / 4.0f, size);
                path.lineTo(size / 4.0f, size);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 12: {
                // pentagon
                Path path = new Path();
                // Regular pentagon spanning the full width: d = size/(2·sin54°) is the side
                // length, 61.80 for 100, because the width equals a diagonal.
                float d = (float) (size / (Math.sin(0.9424777960769379) * 2.0));
                float baseY = (float) (size * (1.0 - Math.sin(1.2566370614359172)) / 2.0);
                float dx = (float) (Math.sin(0.3141592653589793) * d);
                // For size 100, baseY 2.45 and dx 19.10 give (50,2.45), (100,38.78),
                // (80.90,97.55), (19.10,97.55), (0,38.78).
                path.moveTo(size / 2.0f, baseY);
                path.lineTo(size, (float) (Math.sin(0.6283185307179586) * d + baseY));
                float bottomY = size - baseY;
                path.lineTo(size - dx, bottomY);
                path.lineTo(dx, bottomY);
                path.lineTo(0, (float) (baseY + d * Math.sin(0.6283185307179586)));
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 13: {
                // hexagon with a flat top
                Path path = new Path();
                float halfSize = size / 2.0f;
                // Circumradius size/2 with a flat top: dy = halfSize(1−sin60°), 6.70 for 100,
                // giving (25,6.70), (75,6.70), (100,50), (75,93.30), (25,93.30), (0,50).
                float dy = (float) (halfSize * (1.0 - Math.sin(1.0471975511965976)));
                float quarterSize = halfSize / 2.0f;
                path.moveTo(quarterSize, dy);
                float rightX = quarterSize + halfSize;
                path.lineTo(rightX, dy);
                path.lineTo(size, halfSize);
                path.lineTo(rightX, size - dy);
                path.lineTo(quarterSize, size - dy);
                path.lineTo(0, halfSize);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            case 14: {
                // six-pointed star
                Path path = new Path();
                // Outer tips lie on a circle of radius size/2: d = size/(4·cos30°) is 28.87 for
                // 100, so leftX is 6.70 and rightX is 93.30.
                float d = (float) (size / (Math.cos(0.5235987755982988) * 4.0));
                float halfSize = size / 2.0f;
                float leftX = halfSize - 3.0f * d / 2.0f;
                // Twelve vertices clockwise for size 100: tip (50,0), inner (64.43,25), tip
                // (93.30,25), inner (78.87,50), tip (93.30,75), inner (64.43,75), tip (50,100),
                // then mirrored on the left.
                path.moveTo(halfSize, 0);
                float halfD = d / 2.0f;
                float innerRightX = halfSize + halfD;
                float topY = size / 4.0f;
                path.lineTo(innerRightX, topY);
                float rightX = size - leftX;
                path.lineTo(rightX, topY);
                path.lineTo(rightX - halfD, halfSize);
                float bottomY = size * 3 / 4.0f;
                path.lineTo(rightX, bottomY);
                path.lineTo(innerRightX, bottomY);
                path.lineTo(halfSize, size);
                path.lineTo(halfSize - halfD, bottomY);
                path.lineTo(leftX, bottomY);
                path.lineTo(halfD + leftX, halfSize);
                path.lineTo(leftX, topY);
                path.lineTo(leftX + d, topY);
                path.close();
                shapePaths.add(path);
                return shapePaths;
            }
            // Unknown ids fall through to return the empty list, so callers must handle getting no
            // paths.
            default:
                break;
        }
        return shapePaths;
    }
}
