/*
 * Mutable holder for a frame's source start and end times and its timestamp, printed in that order
 * by toString.
 */
package render;

import strings.StringDecoder;

public class FrameTimeInfo {
    public long start;
    public long end;
    public long timestamp;

    @Override
    public String toString() {
        return StringDecoder.decode("", "") +
                start +
                StringDecoder.decode("", "") +
                end +
                StringDecoder.decode("", "") +
                timestamp +
                '}';
    }
}
