/*
 * Builds Android Path outlines for a numbered shape type, sized to a shapeSize-by-shapeSize square
 * with the origin at its top-left. Most types yield one path; type 4 yields two, and any type
 * outside 1 to 14 yields an empty list. Regular polygons are fitted to touch two opposite sides of
 * the square and are centred along the other axis.
 */
package com.jalralin.graphicproc.utils;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ShapePathFactory {
    public static List<Path> createShapePaths(int shapeSize, int shapeType) {
        List<Path> pathList = new ArrayList<>();
        // Single-path cases store their result here for the shared add at the end; cases 4, 5, 6
        // and 12 add to pathList directly and leave this null.
        Path shapePath = null;
        switch(shapeType) {
            case 1: {
                Path path = new Path();
                path.moveTo(0.0f, 0.0f);
                path.lineTo((float) shapeSize, 0.0f);
                path.lineTo((float) shapeSize, (float) shapeSize);
                path.lineTo(0.0f, (float) shapeSize);
                path.close();
                shapePath = path;
                break;
            }
            case 2: {
                Path path = new Path();
                // Circle centred in the square with a radius of half the size; size 100 gives
                // centre (50, 50) and radius 50.
                float r = shapeSize / 2f;
                path.addCircle(r, r, r, Path.Direction.CW);
                shapePath = path;
                break;
            }
            case 3: {
                Path path = new Path();
                // The corner radius is a quarter of the side, so 25 for size 100.
                path.addRoundRect(new RectF(0, 0, shapeSize, shapeSize), shapeSize / 4f, shapeSize / 4f, Path.Direction.CW);
                shapePath = path;
                break;
            }
            case 4: {
                Path leftPath = new Path();
                // Two lobes meeting at a bottom point form a heart-like outline. With size 100 the
                // offset is 5, the left arc's oval spans (0, 5) to (52.5, 57.5) and the right one
                // (47.5, 5) to (100, 57.5), and both close through (50, 95).
                float maskOffsift = shapeSize / 20f;
                float maskWidth = shapeSize / 2f + maskOffsift / 2f;
                float maskHight = shapeSize / 2f + maskOffsift * 3 / 2f;
                RectF leftRectF = new RectF(0, maskOffsift, maskWidth, maskHight);
                // Each arc sweeps 185 degrees clockwise, with angles measured clockwise from three
                // o'clock as Android does; the left lobe starts at 150 and the right one at 205.
                leftPath.arcTo(leftRectF, 150, 185);
                leftPath.lineTo(shapeSize / 2f, (shapeSize - maskOffsift));
                leftPath.close();

                Path rightPath = new Path();
                RectF rightRectF = new RectF(shapeSize / 2f - maskOffsift / 2f, maskOffsift, shapeSize, maskHight);
                rightPath.arcTo(rightRectF, 205, 185);
                rightPath.lineTo(shapeSize / 2f, (shapeSize - maskOffsift));
                rightPath.close();
                pathList.add(leftPath);
                pathList.add(rightPath);
                break;
            }
            case 5: {
                // Diamond touching the midpoint of each side of the square.
                Path diamondPath = new Path();
                diamondPath.moveTo(0, shapeSize / 2f);
                diamondPath.lineTo(shapeSize / 2f, 0);
                diamondPath.lineTo(shapeSize, shapeSize / 2f);
                diamondPath.lineTo(shapeSize / 2f, shapeSize);
                diamondPath.close();
                pathList.add(diamondPath);
                break;
            }
            case 6: {
                Path starPath = new Path();
                // Five-pointed star with ten vertices that alternate outer tips and inner corners;
                // tipLength (size / 18) moves each inner corner. With size 180, radius ≈ 68.75,
                // low ≈ 4.4 and tipLength = 10, which puts the top tip at (90, 4.4) and the side
                // tips at y ≈ 69.8.
                float radius = (float) (shapeSize / ((Math.sin(Math.PI / 10) + 1) * 2));
                float low = (float) (shapeSize * (1 - Math.sin(Math.PI / 2.5)) / 2);
                float offsetY = (float) (radius * Math.cos(Math.PI / 10));
                float innerOffsetX = (float) (radius * Math.cos(Math.PI / 5));
                float tipLength = shapeSize / 18f;
                float tipX = (float) (tipLength * Math.cos(Math.PI * 3 / 10));
                float tipY = (float) (Math.sin(Math.PI * 3 / 10) * tipLength);
                float innerHeight = (float) (radius * Math.sin(Math.PI / 5));
                float tipsByOffsetX = (float) (tipLength * Math.cos(Math.PI / 10));
                float tipsByOffsetY = (float) (tipLength * Math.sin(Math.PI / 10));
                starPath.moveTo(shapeSize / 2f, low);
                starPath.lineTo(shapeSize - radius + tipX, low + offsetY - tipY);
                starPath.lineTo(shapeSize, low + offsetY);
                starPath.lineTo(shapeSize - innerOffsetX + tipsByOffsetX, shapeSize - offsetY - low + tipsByOffsetY);
                starPath.lineTo(shapeSize / 2f + innerOffsetX, shapeSize - low);
                starPath.lineTo(shapeSize / 2f, shapeSize - innerHeight - low + tipLength);
                starPath.lineTo(shapeSize / 2f - innerOffsetX, shapeSize - low);
                starPath.lineTo(innerOffsetX - tipsByOffsetX, shapeSize - offsetY - low + tipsByOffsetY);
                starPath.lineTo(0, low + offsetY);
                starPath.lineTo(radius - tipX, low + offsetY - tipY);
                starPath.close();
                pathList.add(starPath);
                break;
            }
            case 7: {
                Path trianglePath = new Path();
                // Equilateral triangle, apex up: its height is size * sin 60, and the leftover (1
                // - sin 60) / 2 goes above and below. Size 100 gives an offset ≈ 6.7, the apex at
                // (50, 6.7) and the base at y ≈ 93.3.
                float leftRightOffset = (float) (shapeSize * (1 - Math.sin(Math.PI * 2 / 6)) / 2);
                trianglePath.moveTo(shapeSize / 2f, leftRightOffset);
                trianglePath.lineTo(shapeSize, shapeSize - leftRightOffset);
                trianglePath.lineTo(0, shapeSize - leftRightOffset);
                trianglePath.close();
                shapePath = trianglePath;
                break;
            }
            case 8: {
                Path hexagonPath = new Path();
                // Hexagon with vertices at top and bottom; size 100 gives (50, 0), (93.3, 25),
                // (93.3, 75), (50, 100), (6.7, 75), (6.7, 25).
                float offsetY = (float) ((shapeSize / 2f) * Math.sin(Math.PI / 6));
                float offsetX = (float) ((shapeSize / 2f) * Math.cos(Math.PI / 6));
                hexagonPath.moveTo(shapeSize / 2f, 0);
                hexagonPath.lineTo(shapeSize / 2f + offsetX, offsetY);
                hexagonPath.lineTo(shapeSize / 2f + offsetX, shapeSize / 2f + offsetY);
                hexagonPath.lineTo(shapeSize / 2f, shapeSize);
                hexagonPath.lineTo(shapeSize / 2f - offsetX, shapeSize - offsetY);
                hexagonPath.lineTo(shapeSize / 2f - offsetX, offsetY);
                hexagonPath.close();
                shapePath = hexagonPath;
                break;
            }
            case 9: {
                Path trianglePath = new Path();
                // Uses the same offset as type 7 with the triangle mirrored, so the flat edge is
                // at the top and the apex at the bottom.
                float offsetY = (float) (shapeSize * (1 - Math.sin(Math.PI * 2 / 6)) / 2);
                trianglePath.moveTo(0, offsetY);
                trianglePath.lineTo(shapeSize, offsetY);
                trianglePath.lineTo(shapeSize / 2f, shapeSize - offsetY);
                trianglePath.close();
                shapePath = trianglePath;
                break;
            }
            case 10: {
                Path rectanglePath = new Path();
                // Full-width band half the size tall, centred vertically; type 11 is the same band
                // turned upright.
                float oneFourth = shapeSize / 4f;
                float threeFourths = shapeSize * 3 / 4f;
                rectanglePath.moveTo(0, oneFourth);
                rectanglePath.lineTo(shapeSize, oneFourth);
                rectanglePath.lineTo(shapeSize, threeFourths);
                rectanglePath.lineTo(0, threeFourths);
                rectanglePath.close();
                shapePath = rectanglePath;
                break;
            }
            case 11: {
                Path squarePath = new Path();
                float oneFourth = shapeSize / 4f;
                float threeFourths = shapeSize * 3 / 4f;
                squarePath.moveTo(oneFourth, 0);
                squarePath.lineTo(threeFourths, 0);
                squarePath.lineTo(threeFourths, shapeSize);
                squarePath.lineTo(oneFourth, shapeSize);
                squarePath.close();
                shapePath = squarePath;
                break;
            }
            case 12: {
                Path path = new Path();
                // Regular pentagon whose width equals size, where polygonInnerRadius is the side
                // length size / (2 sin 54). Size 100 gives side ≈ 61.8, offsetTop ≈ 2.4, side
                // vertices at y ≈ 38.8, and a base from x ≈ 19.1 to 80.9 at y ≈ 97.6.
                float polygonInnerRadius = (float) (shapeSize / (2 * Math.sin(Math.PI * 3 / 10)));
                float offsetTop = (float) (shapeSize * (1 - Math.sin(Math.PI * 2 / 5)) / 2);
                float innerX = (float) (polygonInnerRadius * Math.sin(Math.PI / 10));
                double innerY = polygonInnerRadius * Math.sin(Math.PI * 2 / 10);
                path.moveTo(shapeSize / 2f, offsetTop);
                path.lineTo(shapeSize, (float) (innerY + offsetTop));
                path.lineTo(shapeSize - innerX, shapeSize - offsetTop);
                path.lineTo(innerX, shapeSize - offsetTop);
                path.lineTo(0, (float) (offsetTop + innerY));
                path.close();
                pathList.add(path);
                break;
            }
            case 13: {
                Path hexagonPath = new Path();
                float halfSize = shapeSize / 2f;
                // Regular hexagon with flat top and bottom, side half the size; size 100 gives top
                // and bottom vertices at x 25 and 75 on y ≈ 6.7 and 93.3, plus (100, 50) and (0,
                // 50).
                float offsetY = (float) (halfSize * (1 - Math.sin(Math.PI / 3)));
                float quarterSize = halfSize / 2f;
                hexagonPath.moveTo(quarterSize, offsetY);
                hexagonPath.lineTo(quarterSize + halfSize, offsetY);
                hexagonPath.lineTo(shapeSize, halfSize);
                hexagonPath.lineTo(quarterSize + halfSize, shapeSize - offsetY);
                hexagonPath.lineTo(quarterSize, shapeSize - offsetY);
                hexagonPath.lineTo(0, halfSize);
                hexagonPath.close();
                shapePath = hexagonPath;
                break;
            }
            case 14: {
                Path starPath = new Path();
                // Six-pointed star of twelve vertices, where side = size / (4 cos 30) is the edge
                // of the small triangles. Size 100 gives side ≈ 28.9, left ≈ 6.7 and right ≈ 93.3,
                // with tips at (50, 0), (50, 100) and on rows y = 25 and 75, and inner corners at
                // x ≈ 21.1 and 78.9 on y = 50.
                float side = (float) (shapeSize / (Math.cos(Math.PI / 6) * 4));
                float halfSize = shapeSize / 2f;
                float left = halfSize - 3 * side / 2f;
                float halfSide = side / 2f;
                float oneFourth = shapeSize / 4f;
                float threeFourths = shapeSize * 3 / 4f;
                float right = shapeSize - left;
                starPath.moveTo(halfSize, 0);
                starPath.lineTo(halfSize + halfSide, oneFourth);
                starPath.lineTo(right, oneFourth);
                starPath.lineTo(right - halfSide, halfSize);
                starPath.lineTo(right, threeFourths);
                starPath.lineTo(halfSize + halfSide, threeFourths);
                starPath.lineTo(halfSize, shapeSize);
                starPath.lineTo(halfSize - halfSide, threeFourths);
                starPath.lineTo(left, threeFourths);
                starPath.lineTo(halfSide + left, halfSize);
                starPath.lineTo(left, oneFourth);
                starPath.lineTo(left + side, oneFourth);
                starPath.close();
                shapePath = starPath;
                break;
            }
            // Unknown types fall through with shapePath still null, so the method returns an empty
            // list instead of throwing.
            default:
        }
        if (shapePath != null) pathList.add(shapePath);
        return pathList;
    }
}
